package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MainMessageHandler extends Handler
{
	MainMessageHandler(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 5:
			activity.refreshDeviceState();			
			activity.startActivity(new Intent(activity, WiFiBreak.class));
			break;
		}
	}

	final MainActivity activity;
}
