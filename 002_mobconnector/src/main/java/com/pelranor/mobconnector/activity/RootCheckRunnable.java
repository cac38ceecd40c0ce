package com.pelranor.mobconnector.activity;

import android.content.Intent;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Launch NoRoot activity if the check is requested and the current device's root state is not 2 */
final class RootCheckRunnable implements Runnable {
	final BaseActivity owner;
	private final int rootCheck;
	RootCheckRunnable(final BaseActivity owner, final int rootCheck) {
		this.owner = owner;
		this.rootCheck = rootCheck;
	}
	@Override // Runnable
	public final void run() {
		// A rootCheck of zero skips the check; any other value asks for it.
		if (rootCheck != 0) {
			final DeviceInfo2 deviceInfo = MyJniManager.getInstance().getCurInfo();
			// No prompt without current device info; root state 2 is the only value that skips the
			// NoRoot screen.
			if (deviceInfo != null && deviceInfo.getRootState() != 2) {
				owner.startActivity(new Intent(owner, NoRoot.class));
			}
		}
	}
}
