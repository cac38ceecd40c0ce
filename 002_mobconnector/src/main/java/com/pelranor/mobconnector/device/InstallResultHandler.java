/*
 * Continues the flow after adb install of the downloader APK. Success reports busy as true and
 * launches the downloader activity. Failure falls back to pushing the same APK from the app's
 * files directory to /sdcard/ and lets PushResultHandler go on.
 */
package com.pelranor.mobconnector.device;

import android.app.Activity;
import android.util.Log;

import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.io.File;

// 安装完成句柄
final class InstallResultHandler implements InstallResultListener {
    private final DeviceInfo2 deviceInfo;
    private final Activity activity;
    InstallResultHandler(DeviceInfo2 deviceInfo, Activity activity) {
        this.deviceInfo = deviceInfo;
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            Log.w("handler2", "abd install success...");
            if (AdbInstaller.instance.callback != null)
                AdbInstaller.instance.callback.onBusyChanged(true);
            AdbInstaller.startActivity(deviceInfo);
        } else {
            Log.w("handler2", "abd install failed...");
            AdbInstaller.pushFile(deviceInfo, new PushResultHandler(this, deviceInfo), new File(activity.getFilesDir(), "TvDownLoader.apk").getAbsolutePath(), "/sdcard/");
        }
    }
}
