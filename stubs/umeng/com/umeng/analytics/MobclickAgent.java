package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK (an analytics service that cannot be had here): the members
 * the apps call, logging the page visits they would report.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "pause " + context.getClass().getSimpleName());
	}
}
