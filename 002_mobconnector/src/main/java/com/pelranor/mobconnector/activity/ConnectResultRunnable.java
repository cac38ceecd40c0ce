/*
 * Applies a connect attempt's outcome to the owner's dialogs. The progress dialog is closed either
 * way. A null deviceInfo means failure, and a non-null one fills and shows the info dialog.
 */
package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Display connect result */
final class ConnectResultRunnable implements Runnable {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	ConnectResultRunnable(final BaseActivity owner, final DeviceInfo2 info) {
		this.owner = owner;
		this.deviceInfo = info;
	}
	@Override // Runnable
	public final void run() {
		if (owner.progressDialog.isShowing()) {
			owner.progressDialog.showInfo();
			owner.progressDialog.dismiss();
		}
		if (deviceInfo == null) {
			// failed to connect
			if (owner.infoDialog.isShowing()) {
				owner.infoDialog.dismiss();
			}
			Toast.makeText(owner, "连接失败", Toast.LENGTH_SHORT).show();
			// On failure every owner except MainActivity is finished after the toast, so
			// MainActivity stays open.
			if (!(owner instanceof MainActivity)) {
				owner.finish();
			}
		} else {
			// succeed to connect
			if (!owner.infoDialog.isShowing()) {
				// show is skipped when the dialog is already visible, and setDeviceInfo comes
				// before showInfo so the info shown is this device's.
				owner.infoDialog.show();
			}
			owner.infoDialog.setDeviceInfo(deviceInfo);
			owner.infoDialog.showInfo();
		}
	}
}
