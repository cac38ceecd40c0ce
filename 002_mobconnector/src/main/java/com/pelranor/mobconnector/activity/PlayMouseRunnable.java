package com.pelranor.mobconnector.activity;

import android.content.Intent;

import com.solratra.baselib.utils.StringUtils;
import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Open the mouse play screen for the device's package */
final class PlayMouseRunnable implements Runnable {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	PlayMouseRunnable(final BaseActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Runnable
	public final void run() {
		// gameDialog may be null; if open it is closed before the play screen starts.
		if (owner.gameDialog != null) {
			if (owner.gameDialog.isShowing()) {
				owner.gameDialog.dismiss();
			}
		}
		// play game with mouse
		if (deviceInfo != null) {
			// The play screen starts only when StringUtils.isNotEmpty returns true for the package name; null
			// deviceInfo starts nothing.
			if (StringUtils.isNotEmpty(deviceInfo.getPackageName())) {
				final Intent intent = new Intent(owner, PlayMouseActivity.class);
				intent.putExtra("pkg", deviceInfo.getPackageName());
				intent.putExtra("sdk", true);
				owner.startActivity(intent);
			}
		}
	}
}
