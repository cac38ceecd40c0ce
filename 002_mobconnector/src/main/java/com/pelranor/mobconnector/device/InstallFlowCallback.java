/*
 * Decides the next step once the TV's installed apps are known. If the connector is installed, it
 * connects with adb, starts the connector service with am startservice and reports the outcome to
 * ConnectResultHandler. Otherwise it launches the downloader activity when the downloader is
 * present. If not, it installs the downloader APK from the app's files directory and lets
 * InstallResultHandler carry the flow on. Each branch records on the DeviceInfo2 whether the
 * connector is installed.
 */
package com.pelranor.mobconnector.device;

import android.app.Activity;

import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class InstallFlowCallback implements PackageCheckCallback {
    final InstallTask task;
    private final DeviceInfo2 deviceInfo;
    private final Activity activity;

    @Override
    public final void onResult(boolean bInstalled4Connect, boolean bInstalled4Download) {
        if (bInstalled4Connect) {
            // Connector already on the TV: just start its service
            deviceInfo.setConnectorInstalled(true);
            ConnectListener handler = new ConnectResultHandler(deviceInfo);
            final boolean bConnected = AdbDeviceHelper.connect(deviceInfo);
            try {
                if (bConnected) {
                    ProcessBuilder processBuilder = new ProcessBuilder("sh");
                    Process process = processBuilder.start();
                    OutputStream outputStream = process.getOutputStream();

                    int sdkVersion = deviceInfo.getSdkVersion();
                    // From SDK 17 on, am startservice gets --user 0; older releases take the
                    // command without it.
                    if (sdkVersion >= 17) {
                        String host = deviceInfo.getHost();
                        int port = deviceInfo.getPort();
                        String args = String.format(AdbHelper.getBinaryPath() + " -s %s:%s shell \"am startservice  --user 0 %s/%s\"\n", shellQuote(host), port, "com.pelranor.tvconnector", "com.pelranor.tvconnectortest.service.PelranorService");
                        outputStream.write(args.getBytes());
                    } else {
                        String host = deviceInfo.getHost();
                        int port = deviceInfo.getPort();
                        String args = String.format(AdbHelper.getBinaryPath() + " -s %s:%s shell \"am startservice  %s/%s\"\n", shellQuote(host), port, "com.pelranor.tvconnector", "com.pelranor.tvconnectortest.service.PelranorService");
                        outputStream.write(args.getBytes());
                    }

                    String exitString = "exit\n";
                    outputStream.write(exitString.getBytes());
                    outputStream.flush();
                    // Output is read only after the shell exits; stderr is not read.
                    process.waitFor();
                    InputStream inputStream = process.getInputStream();
                    int bytesRead;
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    baos.close();
                    process.destroy();
                    String output = baos.toString();
                    if (output != null) {
                        // Success means the output names the connector package and has neither
                        // usage nor Error; for example a Starting service line naming the
                        // component gives true.
                        if (output.contains("com.pelranor.tvconnector") && !output.contains("usage") && !output.contains("Error")) {
                            handler.onResult(true);
                            return;
                        }
                        if (output.contains("usage") || output.contains("Error")) {
                            handler.onResult(false);
                            return;
                        }
                    }
                    // Output matching no check counts as failure.
                    handler.onResult(false);
                } else {
                    handler.onResult(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                handler.onResult(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag cleared by catching the exception, so code later on
                // this thread can still see it.
                Thread.currentThread().interrupt();
                handler.onResult(false);
            }
        } else {
            deviceInfo.setConnectorInstalled(false);
            if (bInstalled4Download) {
                // Busy is reported as true before the launch; StartResultHandler then reports the
                // launch result as onConnectionChanged.
                if (AdbInstaller.instance.callback != null)
                    AdbInstaller.instance.callback.onBusyChanged(true);
                AdbInstaller.startActivity(deviceInfo);
            } else {
                // The APK is read from TvDownLoader.apk in the app's private files directory; if
                // adb install fails, InstallResultHandler pushes the same file instead.
                AdbInstaller.installApk(deviceInfo, new InstallResultHandler(deviceInfo, activity), new File(activity.getFilesDir(), "TvDownLoader.apk").getAbsolutePath());
            }
        }
    }

    InstallFlowCallback(InstallTask task, DeviceInfo2 deviceInfo, Activity activity) {
        this.task = task;
        this.deviceInfo = deviceInfo;
        this.activity = activity;
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
