/*
 * Last fallback step after the pushed APK is installed with pm. Success reports busy as true and
 * launches the downloader activity, whose result reaches the callback through StartResultHandler.
 * Failure only logs and calls onBusyChanged(false), ending the flow.
 */
package com.pelranor.mobconnector.device;

import android.util.Log;

import com.pelranor.mobconnector.bean.DeviceInfo2;

// 推送安装句柄
final class PmInstallResultHandler implements PmInstallListener {
    final PushResultHandler pushHandler;
    private final DeviceInfo2 deviceInfo;

    PmInstallResultHandler(PushResultHandler pushHandler, DeviceInfo2 deviceInfo) {
        this.pushHandler = pushHandler;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            if (AdbInstaller.instance.callback != null)
                AdbInstaller.instance.callback.onBusyChanged(true);
            AdbInstaller.startActivity(deviceInfo);
        } else {
            Log.w("", "push install failed");
            if (AdbInstaller.instance.callback != null)
                AdbInstaller.instance.callback.onBusyChanged(false);
        }
    }
}
