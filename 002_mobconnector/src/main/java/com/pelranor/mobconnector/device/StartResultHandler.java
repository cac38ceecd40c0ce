/*
 * Passes the downloader-activity launch result to the shared AdbInstaller callback as
 * onConnectionChanged; with no callback set the result is dropped.
 */
package com.pelranor.mobconnector.device;

import com.pelranor.mobconnector.bean.DeviceInfo2;

final class StartResultHandler implements StartListener {
    private final DeviceInfo2 deviceInfo;

    StartResultHandler(DeviceInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onResult(boolean bSuccess) {
        if (AdbInstaller.instance.callback != null)
            AdbInstaller.instance.callback.onConnectionChanged(bSuccess);
    }
}
