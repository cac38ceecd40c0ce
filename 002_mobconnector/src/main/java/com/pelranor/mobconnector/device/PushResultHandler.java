/*
 * Handles the result of pushing the downloader APK to the TV: success moves on to installPm with a
 * PmInstallResultHandler, while failure logs and calls onBusyChanged(false) on the shared
 * callback, ending the flow.
 */
package com.pelranor.mobconnector.device;

import android.util.Log;

import com.pelranor.mobconnector.bean.DeviceInfo2;

// 推送安装句柄
final class PushResultHandler implements PushListener {
    final InstallResultHandler installHandler;
    private final DeviceInfo2 deviceInfo;

    PushResultHandler(InstallResultHandler installHandler, DeviceInfo2 deviceInfo) {
        this.installHandler = installHandler;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            AdbInstaller.installPm(deviceInfo, new PmInstallResultHandler(this, deviceInfo));
        } else {
            Log.w("handler2", "push failed...");
            if (AdbInstaller.instance.callback != null)
                AdbInstaller.instance.callback.onBusyChanged(false);
        }
    }
}
