/*
 * Receives SubnetScanner callbacks and posts each onto the fragment's handler: a found host
 * becomes an AddDeviceRunnable and the end of a scan a StopSearchRunnable, so list and view
 * changes run on that handler's thread.
 */
package com.pelranor.mobconnector.fragment;

import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.device.ScanListener;

/** 设备搜索回调，切回主线程更新UI */
final class TvSearchListener implements ScanListener {

    final TvSearchFragment owner;

    TvSearchListener(TvSearchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onScanFinished() {
        System.out.println("---------------------------stop animation------------------");
        owner.handler.post(new StopSearchRunnable(this));
    }

    @Override
    public final void onHostFound(DeviceInfo2 deviceInfo) {
        owner.handler.post(new AddDeviceRunnable(this, deviceInfo));
    }
}
