package com.pelranor.mobconnector.activity;

import android.view.View;
import android.widget.Toast;

import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.tvdownloader.activity.DownLoaderActivity;
import com.pelranor.tvdownloader.download.FileUtils;
import com.solratra.baselib.utils.StringUtils;

final class PhoneGameDownloadClickListener implements View.OnClickListener
{
	PhoneGameDownloadClickListener(PhoneGameDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if(StringUtils.isEmpty(activity.gameInfo.getApkUrl()))
		{
			Toast.makeText(activity,"该游戏暂不支持手机下载",Toast.LENGTH_SHORT).show();
			return;
		}
		int status = activity.downloadManager.getTaskStatus(activity.gameInfo.getApkUrl());
		switch (status)
		{
		case 0:
			if (StorageUtils2.getAvailableSize() < activity.gameInfo
					.getApkSize())
			{
				Toast.makeText(activity.getApplicationContext(), "亲,下载空间不足", Toast.LENGTH_LONG).show();
			} else
			{
				activity.downloadManager.startTask(activity.gameInfo, 1);		
				activity.downloadButton.setText("游戏正在下载 完成:"+activity.gameInfo.getProgress()+"%");				
			}
			break;
		case 2:
			Toast.makeText(activity, "正在下载", Toast.LENGTH_SHORT).show();
			break;
		case 3:
		case 4:
			
		case 5:
			
			if (StorageUtils2.getAvailableSize() < activity.gameInfo.getApkSize())
			{
				Toast.makeText(activity.getApplicationContext(), "亲,下载空间不足", Toast.LENGTH_LONG).show();
			} else
			{
			
				if(FileUtils2.getApkPath(activity.gameInfo.getGameId()) == null)
				{
					activity.downloadManager.removeTask(activity.gameInfo);
					activity.downloadManager.startTask(activity.gameInfo, 1);	
				}
				else
				{
					activity.downloadManager.resumeTask(activity.gameInfo.getApkUrl());
				}
			}
			break;
		
		case 6:
			String path = FileUtils2.getApkPath(activity.gameInfo);
			if (path == null)
			{
				Toast.makeText(activity.getApplicationContext(), "亲,安装包丢失,请重新下载", Toast.LENGTH_LONG).show();
				activity.downloadManager.removeTask(activity.gameInfo);
				activity.gameInfo.setDownloadState(0);
				PhoneGameDetailActivity.updateButtonState(activity,0);
			} else
			{
				FileUtils.installByNormal(activity, path);
			}
			break;
		case 8:
			if(DownLoaderActivity.isPackageAvilible(activity, activity.gameInfo.getPackageName()))
			{
				activity.launchGame(activity.gameInfo.getPackageName());
			}
			else
			{
				String path2 = FileUtils2.getApkPath(activity.gameInfo);
				if (path2 == null)
				{
					Toast.makeText(activity.getApplicationContext(), "亲,安装包丢失,请重新下载", Toast.LENGTH_LONG).show();
					activity.downloadManager.removeTask(activity.gameInfo);
					activity.gameInfo.setDownloadState(0);
					PhoneGameDetailActivity.updateButtonState(activity,0);
				} else
				{
					FileUtils.installByNormal(activity, path2);
				}
			}
			break;
		}
	}

	final PhoneGameDetailActivity activity;
}
