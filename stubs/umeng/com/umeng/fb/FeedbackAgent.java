package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's feedback SDK (a feedback service that cannot be had here). Its own
 * conversation screen belongs to the service, so opening it is only logged.
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback screen opened from " + context.getClass().getSimpleName());
	}
}
