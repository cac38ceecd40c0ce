/*
 * Connects this phone's adb to a TV over the network and reports whether the TV is attached.
 * connect first checks the device list. If the TV is not usable yet, it runs adb connect twice,
 * first through the adb found on the shell path and then through AdbHelper's binary. It then waits
 * two seconds and checks the list again. Each adb call goes through a new sh process whose stdin
 * gets the command line followed by exit.
 */
package com.pelranor.mobconnector.device;

import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AdbDeviceHelper {
    /**
     * Runs the devices command in sh, waits for it to exit, then drains its stdout into a string;
     * any I/O error or interrupt yields an empty string, which getDeviceState treats as not
     * listed.
     */
    private static String listDevices() {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("sh");
            Process process = processBuilder.start();
            OutputStream outputStream = process.getOutputStream();
            InputStream inputStream = process.getInputStream();
            String args = AdbHelper.getBinaryPath() + " devices\n";
            outputStream.write(args.getBytes());
            String exitString = "exit\n";
            outputStream.write(exitString.getBytes());
            // the child's stdin may be buffered: the lines reach sh only when flushed
            outputStream.flush();
            process.waitFor();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int bytesRead;
                if ((bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                } else {
                    baos.flush();
                    baos.close();
                    process.destroy();
                    return baos.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The class lock lets only one connect run at a time across all threads, so two flows cannot
     * interleave disconnect and connect commands for the same TV.
     */
    public synchronized static boolean connect(DeviceInfo2 deviceInfo) {
        int state = getDeviceState(deviceInfo);
        if (state == 0) {
            // 已经连接
            return true;
        }
        try {
            // First with the system adb, then with the bundled adb binary
            Process process = null;
            OutputStream outputStream = null;
            ProcessBuilder processBuilder = new ProcessBuilder("sh");
            process = processBuilder.start();
            outputStream = process.getOutputStream();
            // State 1 means the serial is listed but not in the device state, so the stale entry
            // is dropped before reconnecting.
            if (state == 1) {
                String disconnectCommand = String.format("adb disconnect %s\n", shellQuote(deviceInfo.getHost()));
                outputStream.write(disconnectCommand.getBytes());
            }
            String connectCommand = String.format("adb connect %s:%s\n", shellQuote(deviceInfo.getHost()), deviceInfo.getPort());
            outputStream.write(connectCommand.getBytes());
            String exitString = "exit\n";
            outputStream.write(exitString.getBytes());
            outputStream.flush();
            // The output of both shells is never read; success is judged only by the later device
            // list.
            process.waitFor();
            process.destroy();
            processBuilder = new ProcessBuilder("sh");
            process = processBuilder.start();
            outputStream = process.getOutputStream();
            if (state == 1) {
                String disconnectCommand = String.format(AdbHelper.getBinaryPath() + " disconnect %s\n", shellQuote(deviceInfo.getHost()));
                outputStream.write(disconnectCommand.getBytes());
            }
            connectCommand = String.format(AdbHelper.getBinaryPath() + " connect %s:%s\n", shellQuote(deviceInfo.getHost()), deviceInfo.getPort());
            outputStream.write(connectCommand.getBytes());

            exitString = "exit\n";
            outputStream.write(exitString.getBytes());
            outputStream.flush();
            process.waitFor();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // An interrupt during the pause is only logged, and the final check still runs.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        state = getDeviceState(deviceInfo);
        return state == 0;
    }

    /**
     * Wraps the value in single quotes for sh and turns each inner quote into '\''; for example
     * a'b becomes 'a'\''b', and null becomes the quoted text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    // 0: connected, 1: listed but not ready, 2: not listed
    private static int getDeviceState(DeviceInfo2 deviceInfo) {
        String output = listDevices();
        // An empty output splits into one empty line, which matches nothing, so the result is 2;
        // with host h, a line h:5555 followed by offline returns 1.
        String[] devices = output.split("\n");
        for (String line : devices) {
            if (line != null) {
                // The first line whose serial (host:port) has the host decides. "device" on that
                // line means connected; any other state, such as offline, means listed but not
                // ready.
                if (line.startsWith(deviceInfo.getHost() + ":")) {
                    if (line.contains("device"))
                        return 0;
                    return 1;
                }
            }
        }
        return 2;
    }
}
