/*
 * One Runnable per timer is posted on the main looper. onActivity removes the pending one before
 * posting again, so at most one finish is queued, and cancel() leaves none until the next
 * onActivity.
 */
package com.pelranor.mobconnector.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the activity after five minutes without activity; onActivity() starts the count again.
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
		// The count starts at construction, with no need for a first onActivity call.
		onActivity();
	}

	public void onActivity() {
		cancel();
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void cancel() {
		handler.removeCallbacks(finishTask);
	}

}
