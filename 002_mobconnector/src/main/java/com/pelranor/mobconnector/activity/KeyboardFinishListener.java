package com.pelranor.mobconnector.activity;

import android.view.View;

final class KeyboardFinishListener implements View.OnClickListener
{
	KeyboardFinishListener(KeyboardActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.finish();
	}
	
	final KeyboardActivity activity;

}
