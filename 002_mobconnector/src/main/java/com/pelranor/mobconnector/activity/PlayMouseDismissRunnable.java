/*
 * Dismisses the activity's gameDialog when it exists and is showing; otherwise it does nothing, so
 * running it again is harmless.
 */
package com.pelranor.mobconnector.activity;

final class PlayMouseDismissRunnable implements Runnable {

	final PlayMouseActivity activity;

	PlayMouseDismissRunnable(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	public final void run() {
		if (activity.gameDialog != null && activity.gameDialog.isShowing()) {
			activity.gameDialog.dismiss();
		}
	}

}
