package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.util.JsonParser;
import com.pelranor.mobconnector.view.AppUpdateDialog;

final class MainVersionResponseHandler extends com.b.a.a.g
{
	MainVersionResponseHandler(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void a(byte[] arg0)
	{
		String data = new String(arg0);
		JsonParser.parseUpdateInfo(data);
		if (UpdateInfo.getInstance() != null
				&& UpdateInfo.getInstance().getUpdateFlag() == 1)
		{
			if (UpdateInfo.getInstance().getUpdateType() != 3)
			{
				if (activity.updateDialog == null)
					activity.updateDialog = new AppUpdateDialog(
							activity,
							UpdateInfo.getInstance(),
							activity.updateListener);
				if (activity.updateDialog.isShowing() == false)
					activity.updateDialog.show();
			}
		}
	}

	@Override
	public final void b()
	{

	}

	final MainActivity activity;
}
