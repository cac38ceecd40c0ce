package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.view.View;

import com.pelranor.mobconnector.MyJniManager;

final class MainConnectedClickListener implements View.OnClickListener
{
	MainConnectedClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if (MyJniManager.getInstance()
				.isConnected())
		{
			activity.startActivity(new Intent(
					activity,
					ConnectActivity.class));
		}
	}

	final MainActivity activity;
}
