package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.view.View;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

final class MainStartClickListener implements View.OnClickListener
{
	MainStartClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if (MyJniManager.getInstance().getTvInfos()
				.size() == 0)
		{
			activity.showSearching();			
		} else if (MyJniManager
				.getInstance().getTvInfos()
				.size() == 1)
		{
			DeviceInfo2 tvInfo = MyJniManager
					.getInstance().getTvInfos()
					.get(0);
			if (tvInfo.getConnectType() == 1)
			{
				if (!tvInfo.isConnected())
				{
					activity.showInfoDialog(tvInfo);
				}
			} else
			{
				activity.startActivity(new Intent(
						activity,
						ConnectActivity.class));
			}
		} else
		{
			if (!MyJniManager.getInstance()
					.isConnected())
			{
				activity.startActivity(new Intent(
						activity,
						ConnectActivity.class));
			}
		}
	}

	final MainActivity activity;
}
