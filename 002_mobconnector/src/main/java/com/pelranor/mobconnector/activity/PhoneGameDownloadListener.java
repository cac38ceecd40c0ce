package com.pelranor.mobconnector.activity;

final class PhoneGameDownloadListener implements com.pelranor.mobconnector.listener.DownloadListener
{
	PhoneGameDownloadListener(PhoneGameDetailActivity activity)
	{
		this.activity = activity;
	}
	
	

	@Override
	public final void onFinish(String url)
	{
		if(activity.gameInfo == null)
		{
			return;
		}
		if (url.equals(activity.gameInfo.getApkUrl()))
		{
			PhoneGameDetailActivity.updateButtonState(activity,6);
			activity.gameInfo.setDownloadState(6);
		}
	}

	@Override
	public final void onProgress(String url, long totalLength, long loadlength)
	{
		int percent = (int) (loadlength*100/ totalLength);
		if (url.equals(activity.gameInfo.getApkUrl()))
		{
			activity.downloadButton.setText("游戏正在下载 完成:"+percent+"%");
		}
	}

	@Override
	public final void onError(String url)
	{
		if(activity.gameInfo == null)
		{
			return;
		}
		if (url.equals(activity.gameInfo.getApkUrl()))
		{		
			PhoneGameDetailActivity.updateButtonState(activity,3);
			activity.gameInfo.setDownloadState(3);
		}
	}

	final PhoneGameDetailActivity activity;
}
