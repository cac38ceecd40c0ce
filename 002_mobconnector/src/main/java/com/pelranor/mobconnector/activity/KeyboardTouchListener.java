package com.pelranor.mobconnector.activity;

import android.view.MotionEvent;
import android.view.View;

final class KeyboardTouchListener implements View.OnTouchListener
{
	KeyboardTouchListener(KeyboardActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			
		}
		return false;
	}

	final KeyboardActivity activity;
}
