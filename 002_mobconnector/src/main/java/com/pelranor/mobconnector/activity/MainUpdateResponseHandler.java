package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.util.JsonParser;
import com.pelranor.mobconnector.view.AppUpdateDialog;

import cz.msebera.android.httpclient.Header;

final class MainUpdateResponseHandler extends AsyncHttpResponseHandler
{
	MainUpdateResponseHandler(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] arg0)
	{
		activity.pd.dismiss();
		String data = new String(arg0);
		JsonParser.parseUpdateInfo(data);
		if (UpdateInfo.getInstance() != null && UpdateInfo.getInstance().getUpdateFlag() == 1)
		{// update APK

			if (activity.updateDialog == null)
				activity.updateDialog = new AppUpdateDialog(
						activity,
						UpdateInfo.getInstance(),
						activity.updateListener);
			if (activity.updateDialog.isShowing() == false)
				activity.updateDialog.show();
		}
		if(UpdateInfo.getInstance() == null || UpdateInfo.getInstance().getUpdateFlag() == 0)
		{
			Toast.makeText(activity,
					"亲爱的小伙伴,当前版本是最新的哦~",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		activity.pd.dismiss();

	}

	final MainActivity activity;
}
