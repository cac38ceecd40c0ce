/*
 * Closes the activity's menu popup on any touch while it is showing, then calls onMenuDismissed.
 * Returning false lets the touched view still handle the touch.
 */
package com.pelranor.mobconnector.activity;

import android.view.MotionEvent;
import android.view.View;

final class PlayMouseOutsideTouchListener implements View.OnTouchListener {

	final PlayMouseActivity activity;

	PlayMouseOutsideTouchListener(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
			activity.menuPopup.dismiss();
			PlayMouseActivity.onMenuDismissed(activity);
		}
		return false;
	}

}
