/*
 * Forwards the connector-service start result for one device to the shared AdbInstaller callback
 * as onDeviceResult, paired with that device; with no callback set the result is dropped.
 */
package com.pelranor.mobconnector.device;

import com.pelranor.mobconnector.bean.DeviceInfo2;

final class ConnectResultHandler implements ConnectListener {
    private final DeviceInfo2 deviceInfo;

    ConnectResultHandler(DeviceInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onResult(boolean bSuccess) {
        ConnectionCallback callback = AdbInstaller.instance.callback;
        if (callback != null)
            callback.onDeviceResult(deviceInfo, bSuccess);

    }
}
