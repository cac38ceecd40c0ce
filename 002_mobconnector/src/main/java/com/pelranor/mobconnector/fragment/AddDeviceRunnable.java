/*
 * Adds one host reported by the subnet scan to TvSearchFragment's foundDevices, run through the
 * fragment's Handler so the list and views change on that Handler's thread.
 */
package com.pelranor.mobconnector.fragment;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/** 在主线程中去重添加新设备 */
final class AddDeviceRunnable implements Runnable {

    final TvSearchListener owner;
    private final DeviceInfo2 device;

    AddDeviceRunnable(TvSearchListener listener, DeviceInfo2 deviceInfo) {
        this.owner = listener;
        this.device = deviceInfo;
    }

    @Override
    public final void run() {
        // Linear scan: a device whose getHost() equals that of a listed entry is dropped
        // untouched, so repeated reports of one host add a single row.
        boolean exists = false;
        int i = 0;
        while (true) {
            if (i < owner.owner.foundDevices.size()) {
                if (((DeviceInfo2) owner.owner.foundDevices.get(i)).getHost().equals(device.getHost())) {
                    exists = true;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        if (!exists) {
            device.setOnline(true);
            owner.owner.foundDevices.add(device);
            owner.owner.showSearching();
            owner.owner.adapter.updateItems(owner.owner.foundDevices);
        }
    }
}
