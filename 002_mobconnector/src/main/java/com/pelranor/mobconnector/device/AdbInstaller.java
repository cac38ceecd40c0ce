/*
 * Runs the adb steps that put the downloader on a TV and start it: installing an APK, pushing a
 * file, installing the pushed file with pm, and launching the downloader activity. Each step first
 * ensures an adb connection through AdbDeviceHelper.connect. It then writes one adb command line
 * and exit into a new sh process, waits for it, and judges success by searching the captured
 * output for fixed text. Results go to a listener that chains the next step, or for the launch to
 * StartResultHandler. The shared instance only carries the ConnectionCallback those listeners
 * notify.
 */
package com.pelranor.mobconnector.device;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AdbInstaller {
    /**
     * Read directly by the result handlers in this package; while it is null their results are
     * dropped.
     */
    ConnectionCallback callback;
    /**
     * Created eagerly, so getInstance returns it from the first use of the class.
     */
    static AdbInstaller instance = new AdbInstaller();
    /**
     * Uptime in milliseconds at which the latest InstallTask began; reset sets it back to zero.
     */
    static long startTime;

    /**
     * Replaces any earlier callback; passing null stops notifications.
     */
    public static void setCallback(ConnectionCallback callback) {
        if (instance != null)
            instance.callback = callback;
    }

    public AdbInstaller() {
    }

    public static AdbInstaller getInstance() {
        return instance;
    }

    /**
     * Same single-quote escaping as AdbDeviceHelper.shellQuote.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Each call starts a new thread, so two calls for the same TV run their flows in parallel; the
     * synchronized connect is the only step they share a lock on.
     */
    public static void start(DeviceInfo2 deviceInfo, Activity activity) {
        new Thread(new InstallTask(deviceInfo, activity)).start();
    }

    /**
     * Another entry point to the same background flow as start.
     */
    public static void install(DeviceInfo2 deviceInfo, Activity activity) {
        start(deviceInfo, activity);
    }

    /**
     * Clears the state of the last flow.
     */
    public static void reset() {
        startTime = 0;
    }

    /**
     * Launches the downloader activity on the TV and passes this phone's local address as the
     * "remoteip" extra. A failed connection is reported as not started; nothing is reported when an
     * I/O error or interrupt occurs.
     */
    static void startActivity(DeviceInfo2 deviceInfo) {
        Log.w("", "startactivity...");
        // Its result reaches the callback as onConnectionChanged.
        StartResultHandler handler = new StartResultHandler(deviceInfo);
        // May block for the reconnect plus its two-second pause when the TV is not already
        // attached.
        final boolean bConnected = AdbDeviceHelper.connect(deviceInfo);
        try {
            if (bConnected) {
                ProcessBuilder processBuilder = new ProcessBuilder("sh");
                Process process = processBuilder.start();
                OutputStream outputStream = process.getOutputStream();
                int sdkVersion = deviceInfo.getSdkVersion();
                // Android 4.2+ needs an explicit user for "am start"
                if (sdkVersion >= 17) {
                    String host = deviceInfo.getHost();
                    int port = deviceInfo.getPort();
                    // The host is quoted for sh and the whole am command sits in double quotes so
                    // adb passes it as one shell argument; remoteip comes from SubnetScanner's
                    // local address.
                    String args = String.format(
                            AdbHelper.getBinaryPath() + " -s %s:%s shell \"am start --user 0 -n %s/%s -e remoteip %s\"\n",
                            shellQuote(host), port, "com.pelranor.tvdownloader", "com.pelranor.tvdownloader.activity.DownLoaderActivity", SubnetScanner.getInstance().getLocalAddress());
                    outputStream.write(args.getBytes());
                } else {
                    String host = deviceInfo.getHost();
                    int port = deviceInfo.getPort();
                    String args = String.format(
                            AdbHelper.getBinaryPath() + " -s %s:%s shell \"am start -n %s/%s -e remoteip %s\"\n",
                            shellQuote(host), port, "com.pelranor.tvdownloader", "com.pelranor.tvdownloader.activity.DownLoaderActivity", SubnetScanner.getInstance().getLocalAddress());
                    outputStream.write(args.getBytes());
                }
                String exitString = "exit\n";
                outputStream.write(exitString.getBytes());
                outputStream.flush();
                process.waitFor();
                // Only stdout is read, after the shell has exited.
                InputStream inputStream = process.getInputStream();
                int bytesRead;
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    // A zero or negative count from read ends the loop.
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead > 0) {
                        baos.write(buffer, 0, bytesRead);
                    } else {
                        break;
                    }
                }
                baos.close();
                String output = baos.toString();
                // Success needs the package name in the output plus either a Warning or neither
                // usage nor Error; for example a line starting the downloader component gives
                // true, while an Error line that names the package gives false.
                if (output != null) {
                    if (output.contains("com.pelranor.tvdownloader") && !output.contains("usage") && !output.contains("Error") && !output.contains("Warning")) {
                        handler.onResult(true);
                        return;
                    }
                    if (output.contains("com.pelranor.tvdownloader") && output.contains("Warning")) {
                        handler.onResult(true);
                        return;
                    }

                    if (output.contains("usage") || output.contains("Error")) {
                        handler.onResult(false);
                        return;
                    }
                }
                // Output that mentions neither the package nor usage or Error also counts as
                // failure.
                handler.onResult(false);
            } else {
                handler.onResult(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the APK at apkPath with adb install and reports through handler; a failed
     * connection reports false at once.
     */
    static void installApk(DeviceInfo2 deviceInfo, InstallResultListener handler, String apkPath) {
        long currentTime = SystemClock.uptimeMillis();
        final boolean bConnected = AdbDeviceHelper.connect(deviceInfo);
        if (!bConnected) {
            handler.onResult(false);
            return;
        }
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("sh");
            Process process = processBuilder.start();
            OutputStream outputStream = process.getOutputStream();
            String host = deviceInfo.getHost();
            int port = deviceInfo.getPort();
            // Both the host and the local path are single-quoted, so a path with spaces reaches
            // adb as one argument.
            String args = String.format(
                    AdbHelper.getBinaryPath() + " -s %s:%s install %s\n", shellQuote(host), port, shellQuote(apkPath));
            outputStream.write(args.getBytes());
            String exitString = "exit\n";
            outputStream.write(exitString.getBytes());
            outputStream.flush();
            process.waitFor();
            InputStream inputStream = process.getInputStream();
            int bytesRead;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead > 0) {
                    baos.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }
            baos.close();
            String output = baos.toString();
            if (null != handler) {
                if (null != output) {
                    // A package already on the TV counts as installed, so a repeated flow goes on
                    // to the launch.
                    if (output.contains("Success") || output.contains("INSTALL_FAILED_ALREADY_EXISTS")) {
                        handler.onResult(true);
                        return;
                    }
                }
                if (null != handler) {
                    handler.onResult(false);
                }
            }
        } catch (IOException e) {
            // On an I/O error or interrupt the handler is not called, so the flow stops without
            // any busy change.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the fixed file /sdcard/tvdownloader.apk on the TV with pm install -s, run through
     * adb shell, and reports true only if the output contains Success.
     */
    public static void installPm(DeviceInfo2 deviceInfo, PmInstallListener handler) {
        final boolean bConnected = AdbDeviceHelper.connect(deviceInfo);
        if (!bConnected) {
            handler.onResult(false);
            return;
        }
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("sh");
            Process process = processBuilder.start();
            OutputStream outputStream = process.getOutputStream();
            String host = deviceInfo.getHost();
            int port = deviceInfo.getPort();
            String args = String.format(
                    AdbHelper.getBinaryPath() + " -s %s:%s shell \"pm install -s %s\"\n", shellQuote(host), port,
                    "/sdcard/tvdownloader.apk");
            outputStream.write(args.getBytes());
            String exitString = "exit\n";
            outputStream.write(exitString.getBytes());
            outputStream.flush();
            process.waitFor();
            InputStream inputStream = process.getInputStream();
            int bytesRead;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead > 0) {
                    baos.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }
            baos.close();
            String output = baos.toString();
            if (null != handler) {
                if (null != output && output.contains("Success")) {
                    handler.onResult(true);
                    return;
                }
                if (null != handler) {
                    handler.onResult(false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies localPath to remotePath on the TV with adb push; the handler gets true only if the
     * captured stderr contains KB/s, so a transfer that prints no rate counts as failed.
     */
    public static void pushFile(DeviceInfo2 deviceInfo, PushListener handler, String localPath, String remotePath) {
        final boolean bConnected = AdbDeviceHelper.connect(deviceInfo);
        if (!bConnected) {
            handler.onResult(false);
            return;
        }
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("sh");
            Process process = processBuilder.start();
            OutputStream outputStream = process.getOutputStream();
            String host = deviceInfo.getHost();
            int port = deviceInfo.getPort();
            String args = String.format(
                    AdbHelper.getBinaryPath() + " -s %s:%s push %s %s\n", shellQuote(host), port, shellQuote(localPath),
                    shellQuote(remotePath));

            outputStream.write(args.getBytes());
            String exitString = "exit\n";
            outputStream.write(exitString.getBytes());
            outputStream.flush();
            process.waitFor();
            // adb reports the transfer rate on stderr
            InputStream inputStream = process.getErrorStream();
            int bytesRead;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead > 0) {
                    baos.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }
            baos.close();
            String output = baos.toString();
            if (null != handler) {
                // For example a rate line such as 1234 KB/s followed by byte and time counts
                // passes.
                if (null != output && output.contains("KB/s")) {
                    handler.onResult(true);
                    return;
                }
                if (null != handler) {
                    handler.onResult(false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
