/*
 * Closes ConnectActivity's device dialog if it is showing and puts the install dialog on the
 * loading panel, showing it if hidden. Null dialogs are skipped.
 */
package com.pelranor.mobconnector.activity;

final class ShowLoadingPanelRunnable implements Runnable { // Show loading panel
	final ConnectActivity owner;
	ShowLoadingPanelRunnable(final ConnectActivity owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		if (owner.deviceDialog != null) {
			if (owner.deviceDialog.isShowing()) {
				owner.deviceDialog.dismiss();
			}
		}
		if (owner.installDialog != null) {
			owner.installDialog.showLoadingPanel();
			if (!owner.installDialog.isShowing()) {
				owner.installDialog.show();
			}
		}
	}
}
