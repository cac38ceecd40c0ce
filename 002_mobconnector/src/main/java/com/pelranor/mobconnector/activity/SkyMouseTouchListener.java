/*
 * Sends presses and releases of a single touch button to the connected device through
 * MyJniManager, using the ip and port from its current info. Every press also vibrates, whether or
 * not a connection exists.
 */
package com.pelranor.mobconnector.activity;

import android.view.MotionEvent;
import android.view.View;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.util.FeedbackManager;

/**
 * ACTION_DOWN sends mouse button 0 and ACTION_UP or ACTION_CANCEL sends 1, with 0.0 for both floats.
 * mouseButtonPressed is tracked even while disconnected, but events are sent only while connected.
 */
final class SkyMouseTouchListener implements View.OnTouchListener {

	final SkyMouseActivity activity;

	SkyMouseTouchListener(final SkyMouseActivity skymouseactivity) {
		this.activity = skymouseactivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		int action = motionevent.getAction();
		// getAction() is compared without masking, so a second finger's down or up carries a
		// pointer index and matches neither branch. Only the first down and the final up are sent.
		if(action == MotionEvent.ACTION_DOWN) {
			FeedbackManager.getInstance().vibrate();
			activity.mouseButtonPressed = true;
			if(MyJniManager.getInstance().isConnected())
			{
				MyJniManager.getInstance().mouseEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 0, 0.0F, 0.0F, 0);
			}
		}
		else
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			activity.mouseButtonPressed = false;
			if(MyJniManager.getInstance().isConnected())
			{
				MyJniManager.getInstance().mouseEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 1, 0.0F, 0.0F, 0);
			}
		}
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}

}
