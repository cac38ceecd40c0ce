package com.pelranor.mobconnector.activity;

import android.view.MotionEvent;
import android.view.View;

import com.pelranor.mobconnector.view.MultiTouchDialog;

/**
 * On ACTION_DOWN, shows the multi-touch overlay for games with bgTouch 1 only, creating it once. On
 * ACTION_UP, hides it. Returns false so the view still gets the event.
 */
final class PlayMouseTouchListener implements View.OnTouchListener {
	
	final PlayMouseActivity activity;

	PlayMouseTouchListener(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (activity.game != null && activity.game.getBgTouch() == 1) {
				if (activity.touchOverlay == null) {
					activity.touchOverlay = new MultiTouchDialog(activity, activity.connectionInfo);
				}
				if (!activity.touchOverlay.isShowing()) {
					activity.touchOverlay.show();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (activity.touchOverlay != null && activity.touchOverlay.isShowing()) {
				activity.touchOverlay.dismiss();
			}
			break;
		}
		return false;
	}

}
