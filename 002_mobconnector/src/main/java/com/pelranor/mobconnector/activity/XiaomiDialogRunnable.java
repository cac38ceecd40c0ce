/*
 * Shows the activity's dialog in its success state when show is true and in its failure state
 * otherwise. It opens the dialog only if it is not already showing, and does nothing when there is
 * no dialog.
 */
package com.pelranor.mobconnector.activity;

final class XiaomiDialogRunnable implements Runnable {
	
	final XiaomiActivity activity;
	private final boolean show;

	XiaomiDialogRunnable(final XiaomiActivity xiaomiactivity, boolean show) {
		this.activity = xiaomiactivity;
		this.show = show;
	}

	public final void run() {
		if (show) {
			if (activity.dialog != null) {
				activity.dialog.showSuccess();
				if (!activity.dialog.isShowing()) {
					activity.dialog.show();
				}
			}
		} else if (activity.dialog != null) {
			activity.dialog.showFailure();
			if (!activity.dialog.isShowing()) {
				activity.dialog.show();
			}
		}
	}

}
