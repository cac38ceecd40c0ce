package com.pelranor.mobconnector.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that sends key 8 and shows the pressed state.
 * 
 */
final class ButtonTouchListener implements View.OnTouchListener
{
	final GameControllerFragment owner;

	ButtonTouchListener(final GameControllerFragment fragment)
	{
		this.owner = fragment;
	}

	/**
	 * Only DOWN and UP are forwarded, a cancel as UP. Any other action that is not UP, such as
	 * MOVE, keeps the start button shown as pressed.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL)
			action = MotionEvent.ACTION_UP;
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
		{
			GameControllerFragment.sendKeyEvent(action, 8);
		}
		if (action == MotionEvent.ACTION_UP)
		{
			owner.start.setPressed(false);
		}
		else
			owner.start.setPressed(true);
		return true;
	}

}
