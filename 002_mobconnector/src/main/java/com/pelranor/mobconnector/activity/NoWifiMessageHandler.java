package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class NoWifiMessageHandler extends Handler
{
	NoWifiMessageHandler(NoWifiActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
        {
		    case 601: 
		    	activity.startActivity(new Intent(activity,
						MainActivity.class));
		    	activity.finish();
		    	break;
		}
	}

	final NoWifiActivity activity;
}
