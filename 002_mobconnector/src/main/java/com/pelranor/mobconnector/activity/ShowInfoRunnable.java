/*
 * Opens the owner's game dialog if hidden, hands it the device info and calls showInfo. gameDialog
 * is used without a null check, so it must be set.
 */
package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Show the game dialog with the device info */
final class ShowInfoRunnable implements Runnable {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	ShowInfoRunnable(final BaseActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Runnable
	public final void run() {
		if (!owner.gameDialog.isShowing()) {
			owner.gameDialog.show();
		}
		owner.gameDialog.setDeviceInfo(deviceInfo);
		owner.gameDialog.showInfo();
	}
}
