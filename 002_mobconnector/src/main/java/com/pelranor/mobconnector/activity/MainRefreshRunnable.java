package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.MyJniManager;

final class MainRefreshRunnable implements Runnable
{
	MainRefreshRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (MyJniManager.getInstance().isConnected())
		{
			activity.showConnected();			
		} else
		{
			if (MyJniManager.getInstance()
					.getTvInfos().size() == 0)
			{
				activity.showSearching();							
			} else
			{
				activity.showDeviceFound();							
			}
		}
	}

	final MainActivity activity;
}
