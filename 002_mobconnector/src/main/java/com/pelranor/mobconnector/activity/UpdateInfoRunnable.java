/*
 * Closes the owner's connect dialog if it is showing, then gives the game dialog the device info,
 * shows it if hidden and calls updateInfo. connectDialog may be null, but gameDialog must be set.
 */
package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Update watched device info panel */
final class UpdateInfoRunnable implements Runnable {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	UpdateInfoRunnable(final BaseActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Runnable
	public final void run() {
		if (owner.connectDialog != null) {
			if (owner.connectDialog.isShowing()) {
				owner.connectDialog.dismiss();
			}
		}
		owner.gameDialog.setDeviceInfo(deviceInfo);
		if (!owner.gameDialog.isShowing()) {
			owner.gameDialog.show();
		}
		owner.gameDialog.updateInfo();
	}
}
