/*
 * Shows the game dialog's panel with the given device info only while owner.hasStarted is false.
 * Once that flag is true, run does nothing, and gameDialog is used without a null check.
 */
package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Show panel view */
final class ShowPanelRunnable implements Runnable {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	ShowPanelRunnable(final BaseActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Runnable
	public final void run() {
		if (!owner.hasStarted) {
			if (!owner.gameDialog.isShowing()) {
				owner.gameDialog.show();
			}
			owner.gameDialog.setDeviceInfo(deviceInfo);
			owner.gameDialog.showPanel();
		}
	}
}
