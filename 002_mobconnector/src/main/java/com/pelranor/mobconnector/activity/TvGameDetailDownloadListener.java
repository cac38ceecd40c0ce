package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.listener.DownloadListener;

/**
 * Updates the download button for the task keyed by the game's description: status 3 on error, 6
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
		if(s.equals(activity.gameInfo.getDescription()))
		{
			TvGameDetailActivity.updateButtonText(activity, 3);
			activity.gameInfo.setMinLevel(3);
		}
	}

	@Override
	public final void onFinish(String s) {
		if(activity.gameInfo == null)
		{
			return;
		}
		if(s.equals(activity.gameInfo.getDescription()))
		{
			TvGameDetailActivity.updateButtonText(activity, 6);
			activity.gameInfo.setMinLevel(6);
		}
	}

	@Override
	public final void onProgress(String s, long l, long l1) {
		// Percent of l1 over l, e.g. l=2000 and l1=500 give 25. 100L keeps the product in long.
		int k = (int)(100L * l1 / l);
		if(s.equals(activity.gameInfo.getDescription()))
		{
			activity.downloadButton.setText("下载中:" + k + "%");
		}
	}

}
