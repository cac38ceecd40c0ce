package com.pelranor.mobconnector.activity;

import com.pelranor.tvdownloader.download.FileUtils;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.FileUtils2;

import java.io.File;

final class GestureDownloadListener implements com.pelranor.mobconnector.listener.DownloadListener
{
	GestureDownloadListener(GestureYaokongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onFinish(String url)
	{
		if (url.equals(activity.downloadUrl))
		{
			activity.installButton.setText("一键快速安装");
			activity.apkPath = FileUtils2.findApk(Constants.adDir+File.separator,com.pelranor.mobconnector.bean.SwitchInfo.getInstance().getSuperApkSize());
			if(activity.apkPath != null)
			{
				FileUtils.installByNormal(activity, activity.apkPath );
			}
		}
	}

	@Override
	public final void onProgress(String url, long totalLength, long loadlength)
	{
		if (url.equals(activity.downloadUrl))
		{
			int c = (int) (loadlength*100/ totalLength);
			activity.installButton.setText("正在下载："+c+"%");
		}
	}

	@Override
	public final void onError(String url)
	{
		if (url.equals(activity.downloadUrl))
		{		
			activity.installButton.setText("下载失败，点击继续");
		}
	}

	final GestureYaokongActivity activity;
}
