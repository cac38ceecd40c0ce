package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

final class NoRootCheckThread extends Thread
{
	NoRootCheckThread(NoRoot activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		try
		{
			sleep(1000);
			DeviceInfo2 tvInfo = MyJniManager
					.getInstance().getCurInfo();
			if (tvInfo != null)
			{
				MyJniManager.getInstance()
						.checkUseState(
								tvInfo.getIp(),
								tvInfo.getPort());
			}
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	final NoRoot activity;
}
