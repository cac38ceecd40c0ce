package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.DeviceInfo2;

final class DeviceUpdateRunnable implements Runnable {
	final ConnectActivity owner;
	private final DeviceInfo2 deviceInfo;
	DeviceUpdateRunnable(final ConnectActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Runnable
	public final void run() {
		// deviceInfo is passed on as is; addDevice skips a device already listed.
		owner.phoneFragment.addDevice(deviceInfo);
	}
}
