package com.pelranor.mobconnector.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelranor.mobconnector.util.ScreenUtil;

final class SplashStartRunnable implements Runnable {

	final SplashActivity activity;

	SplashStartRunnable(final SplashActivity splashadapter) {
		this.activity = splashadapter;
	}

	/**
	 * Screen metrics are refreshed before the next screen starts.
	 */
	public final void run() {
		// A splash the user left with back before the delay opens nothing.
		if (activity.isFinishing()) {
			return;
		}
		ScreenUtil.updateStatusBarHeight(activity);
		ScreenUtil.getInstance().updateScale(activity);
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only Wi-Fi is checked; without it (or on a phone with no Wi-Fi info) the user goes to
		// NoWifiActivity. The splash always finishes, so back never returns here.
		if(netInfo == null || !netInfo.isConnected())
		{
			//确保在wifi网络下
			Intent in = new Intent(activity, NoWifiActivity.class);
			activity.startActivity(in);
		}
		else
		{
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);		
		}
		activity.finish();
	}

}
