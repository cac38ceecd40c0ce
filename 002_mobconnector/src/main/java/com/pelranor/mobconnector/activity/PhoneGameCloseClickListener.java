package com.pelranor.mobconnector.activity;

import android.view.View;

final class PhoneGameCloseClickListener implements View.OnClickListener
{
	PhoneGameCloseClickListener(PhoneGameDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.finish();
	}

	final PhoneGameDetailActivity activity;
}
