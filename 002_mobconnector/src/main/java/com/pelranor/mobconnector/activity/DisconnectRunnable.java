/*
 * Reacts to a lost connection by closing the info dialog. A null deviceInfo then closes the
 * progress dialog and shows a toast. A non-null one reopens the progress dialog with that device's
 * info.
 */
package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Handle a lost connection */
final class DisconnectRunnable implements Runnable {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	DisconnectRunnable(final BaseActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Runnable
	public final void run() {
		if (owner.infoDialog.isShowing()) {
			owner.infoDialog.dismiss();
		}
		if (deviceInfo == null) {
			if (owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
			Toast.makeText(owner, "连接断开", Toast.LENGTH_SHORT).show();
		} else {
			// show runs only when the dialog is hidden, and setDeviceInfo precedes showInfo so the
			// dialog shows this device.
			if (!owner.progressDialog.isShowing()) {
				owner.progressDialog.show();
			}
			owner.progressDialog.setDeviceInfo(deviceInfo);
			owner.progressDialog.showInfo();
		}
	}
}
