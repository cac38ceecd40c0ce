package com.pelranor.mobconnector.activity;

import android.os.Handler;
import android.os.Message;

final class MyGameMessageHandler extends Handler
{
	MyGameMessageHandler(MyGameActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
	}

	final MyGameActivity activity;
}
