/*
 * Closes ConnectActivity's device dialog if it is showing, puts the install dialog on the error
 * panel and shows it if hidden. Null dialogs are skipped.
 */
package com.pelranor.mobconnector.activity;

final class ShowErrorPanelRunnable implements Runnable { // Show error panel
	final ConnectActivity owner;
	ShowErrorPanelRunnable(final ConnectActivity owner) {
		this.owner = owner;
	}
	@Override // Runnable
	public final void run() {
		if (owner.deviceDialog != null) {
			if (owner.deviceDialog.isShowing()) {
				owner.deviceDialog.dismiss();
			}
		}
		if (owner.installDialog != null) {
			// Runs whether or not the dialog is visible, so a showing install dialog is switched
			// too.
			owner.installDialog.showErrorPanel();
			if (!owner.installDialog.isShowing()) {
				owner.installDialog.show();
			}
		}
	}
}
