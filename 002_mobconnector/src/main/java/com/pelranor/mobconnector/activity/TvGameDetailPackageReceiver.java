package com.pelranor.mobconnector.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelranor.mobconnector.util.DownloadManager2;

/**
 * On ACTION_PACKAGE_ADDED for the package named by gameInfo.getPackageName(), sets status 8 on the
 * download task and the button. Unlike the phone variant, gameInfo's own state is left unchanged.
 */
final class TvGameDetailPackageReceiver extends BroadcastReceiver {
	
	final TvGameDetailActivity activity;

	TvGameDetailPackageReceiver(final TvGameDetailActivity tvgamedetailactivity)
	{
		this.activity = tvgamedetailactivity;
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
				dm.setTaskStatus(activity.gameInfo.getApkUrl(), 8);
				TvGameDetailActivity.updateButtonText(activity, 8);
			}
		}
	}

}
