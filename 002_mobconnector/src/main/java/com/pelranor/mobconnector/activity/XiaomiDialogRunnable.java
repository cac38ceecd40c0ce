package com.pelranor.mobconnector.activity;

/**
 * Sets the dialog to success or failure, then shows it if it is hidden. Nothing happens while
 * dialog is null.
 */
final class XiaomiDialogRunnable implements Runnable {
	
	final XiaomiActivity activity;
	private final boolean show;

	XiaomiDialogRunnable(final XiaomiActivity xiaomiactivity, boolean flag) {
		this.activity = xiaomiactivity;
		show = flag;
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
