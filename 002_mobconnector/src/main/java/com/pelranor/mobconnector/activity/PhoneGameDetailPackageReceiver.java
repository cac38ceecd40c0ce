package com.pelranor.mobconnector.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelranor.mobconnector.util.DownloadManager2;

/**
 * Reacts only to ACTION_PACKAGE_ADDED whose package name equals gameInfo.getPackageName(); every other
 * broadcast or package is ignored.
 */
final class PhoneGameDetailPackageReceiver extends BroadcastReceiver {
	
	final PhoneGameDetailActivity activity;

	PhoneGameDetailPackageReceiver(final PhoneGameDetailActivity phonegamedetailactivity) {
		this.activity = phonegamedetailactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		PackageManager pm = activity.getPackageManager();
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
		{
			String packageName = intent.getData().getSchemeSpecificPart();
			if(packageName.equals(activity.gameInfo.getPackageName()))
			{
				DownloadManager2 dm = DownloadManager2.getInstance();
				// Status 8 is written to the game, to the download task keyed by its apkUrl,
				// and to the button, so all three agree.
				activity.gameInfo.setDownloadState(8);
                dm.setTaskStatus(activity.gameInfo.getApkUrl(), 8);
                PhoneGameDetailActivity.updateButtonText(activity, 8);
			}
		}
	}

}
