package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class KeyboardYaoKongTouchListener implements View.OnTouchListener
{
	KeyboardYaoKongTouchListener(KeyboardActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			Intent intent = new Intent();
			intent.setClass(activity.getApplicationContext(), YaoKongActivity.class);
			activity.startActivity(intent);
			break;
		}
		return false;
	}

	final KeyboardActivity activity;
}
