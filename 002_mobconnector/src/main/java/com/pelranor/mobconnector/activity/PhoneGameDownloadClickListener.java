package com.pelranor.mobconnector.activity;

import android.view.View;
import android.widget.Toast;

import com.pelranor.mobconnector.util.ApkInstaller;
import com.pelranor.mobconnector.util.FileUtils2;

final class PhoneGameDownloadClickListener implements View.OnClickListener
{
	PhoneGameDownloadClickListener(PhoneGameDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if(com.d.a.e.f.a(activity.gameInfo.getDownloadUrl()))
		{
			Toast.makeText(activity,"该游戏暂不支持手机下载",Toast.LENGTH_SHORT).show();
			return;
		}
		int statu = activity.downloadManager.getDownloadStatus(activity.gameInfo.getDownloadUrl());
		switch (statu)
		{
		case 0:
			if (com.d.a.e.e.b() < activity.gameInfo
					.getSize())
			{
				Toast.makeText(activity.getApplicationContext(), "亲,下载空间不足", Toast.LENGTH_LONG).show();
			} else
			{
				activity.downloadManager.addDownload(activity.gameInfo, 1);		
				activity.progressText.setText("游戏正在下载 完成:"+activity.gameInfo.getProgress()+"%");				
			}
			break;
		case 2:
			Toast.makeText(activity, "正在下载", 0).show();
			break;
		case 3:
		case 4:
			
		case 5:
			
			if (com.d.a.e.e.b() < activity.gameInfo.getSize())
			{
				Toast.makeText(activity.getApplicationContext(), "亲,下载空间不足", Toast.LENGTH_LONG).show();
			} else
			{
			
				if(FileUtils2.getDownloadFile(activity.gameInfo.getGameId()) == null)
				{
					activity.downloadManager.removeDownload(activity.gameInfo);
					activity.downloadManager.addDownload(activity.gameInfo, 1);	
				}
				else
				{
					activity.downloadManager.resumeDownload(activity.gameInfo.getDownloadUrl());
				}
			}
			break;
		
		case 6:
			String path = FileUtils2.getApkPath(activity.gameInfo);
			if (path == null)
			{
				Toast.makeText(activity.getApplicationContext(), "亲,安装包丢失,请重新下载", Toast.LENGTH_LONG).show();
				activity.downloadManager.removeDownload(activity.gameInfo);
				activity.gameInfo.setDownloadStatus(0);
				PhoneGameDetailActivity.updateButtonState(activity,0);
			} else
			{
				ApkInstaller.install(activity, path);
			}
			break;
		case 8:
			if(com.d.a.e.a_2.a(activity, activity.gameInfo.getPackageName()))
			{
				activity.launchApp(activity.gameInfo.getPackageName());
			}
			else
			{
				String path2 = FileUtils2.getApkPath(activity.gameInfo);
				if (path2 == null)
				{
					Toast.makeText(activity.getApplicationContext(), "亲,安装包丢失,请重新下载", Toast.LENGTH_LONG).show();
					activity.downloadManager.removeDownload(activity.gameInfo);
					activity.gameInfo.setDownloadStatus(0);
					PhoneGameDetailActivity.updateButtonState(activity,0);
				} else
				{
					ApkInstaller.install(activity, path2);
				}
			}
			break;
		}
	}

	final PhoneGameDetailActivity activity;
}
