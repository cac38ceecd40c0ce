package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.view.View;

final class MainConnectClickListener implements View.OnClickListener
{
	MainConnectClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.startActivity(new Intent(activity,
				ConnectActivity.class));
	}

	final MainActivity activity;
}
