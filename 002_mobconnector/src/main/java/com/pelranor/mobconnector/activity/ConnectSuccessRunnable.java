/*
 * Closes whichever of the owner's info, progress and game dialogs are showing once a connection
 * succeeds. Only a ConnectActivity owner also toasts and finishes.
 */
package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Succeed to connect and close the open dialogs */
final class ConnectSuccessRunnable implements Runnable {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	ConnectSuccessRunnable(final BaseActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Runnable
	public final void run() {
		// infoDialog and gameDialog are null-checked, but progressDialog is dereferenced directly,
		// so it must be set.
		if (owner.infoDialog != null && owner.infoDialog.isShowing()) {
			// The device info is stored on the info dialog just before that dialog is dismissed.
			owner.infoDialog.setDeviceInfo(deviceInfo);
			owner.infoDialog.dismiss();
		}
		if (owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
		if (owner.gameDialog != null && owner.gameDialog.isShowing()) {
			owner.gameDialog.dismiss();
		}
		if (owner instanceof ConnectActivity) {
			Toast.makeText(owner, "连接成功", Toast.LENGTH_SHORT).show();
			owner.finish();
		}
	}
}
