/*
 * Body of the thread that AdbInstaller.start creates: it stamps AdbInstaller.startTime with the
 * current uptime, then has AdbHelper check the TV's installed apps and hands the answer to
 * InstallFlowCallback, which drives the rest.
 */
package com.pelranor.mobconnector.device;

import android.app.Activity;
import android.os.SystemClock;

import com.pelranor.mobconnector.bean.DeviceInfo2;

final class InstallTask implements Runnable {
    private final DeviceInfo2 deviceInfo;
    private final Activity activity;

    InstallTask(DeviceInfo2 deviceInfo, Activity activity) {
        this.deviceInfo = deviceInfo;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AdbInstaller.startTime = SystemClock.uptimeMillis();
        AdbHelper.checkInstalledApps(deviceInfo, new InstallFlowCallback(this, deviceInfo, activity));
    }
}
