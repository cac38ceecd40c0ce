package com.pelranor.mobconnector.activity;

import android.view.KeyEvent;

import com.pelranor.mobconnector.MyJniManager;

import java.util.TimerTask;

final class KeyRepeatTask extends TimerTask
{
	KeyRepeatTask(KeyboardActivity activity)
	{
		super();
		this.activity = activity;
	}
    
	@Override
	public final void run()
	{
		if(activity.currentKey != -1 && activity.currentKey != 4 && activity.currentKey != KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if (MyJniManager.getInstance().isConnected())
			{
				MyJniManager.getInstance().keyEvent(
						MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort(), 0,
						activity.currentKey, 0);
				MyJniManager.getInstance().keyEvent(
						MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort(), 1,
						activity.currentKey, 0);				
			}
		}
	}
	
	final KeyboardActivity activity;
}
