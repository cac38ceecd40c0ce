package com.pelranor.mobconnector.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.util.JsonParser;
import com.pelranor.mobconnector.view.AppUpdateDialog;

import cz.msebera.android.httpclient.Header;

final class MainVersionResponseHandler extends AsyncHttpResponseHandler
{
	MainVersionResponseHandler(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] arg0)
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
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{

	}

	final MainActivity activity;
}
