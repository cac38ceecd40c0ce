package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.listener.DownloadListener;

/**
 * Updates the download button for the task keyed by the game's apkUrl: status 3 on error, 6
 * on finish.
 */
final class TvGameDetailDownloadListener implements DownloadListener {

	final TvGameDetailActivity activity;
	
	TvGameDetailDownloadListener(final TvGameDetailActivity tvgamedetailactivity) {
		this.activity = tvgamedetailactivity;
	}

	@Override
	public final void onError(String s) {
		if(activity.gameInfo == null)
		{
			return;
		}
		if(s.equals(activity.gameInfo.getApkUrl()))
		{
			TvGameDetailActivity.updateButtonText(activity, 3);
			activity.gameInfo.setDownloadState(3);
		}
	}

	@Override
	public final void onFinish(String s) {
		if(activity.gameInfo == null)
		{
			return;
		}
		if(s.equals(activity.gameInfo.getApkUrl()))
		{
			TvGameDetailActivity.updateButtonText(activity, 6);
			activity.gameInfo.setDownloadState(6);
		}
	}

	@Override
	public final void onProgress(String s, long totalLength, long loadLength) {
		// Percent of loadLength over totalLength, e.g. 500 of 2000 gives 25. 100L keeps the product in long.
		int percent = (int)(100L * loadLength / totalLength);
		if(s.equals(activity.gameInfo.getApkUrl()))
		{
			activity.downloadButton.setText("下载中:" + percent + "%");
		}
	}

}
