package com.pelranor.mobconnector.activity;

import android.view.MotionEvent;
import android.view.View;

import com.pelranor.mobconnector.MyJniManager;

/**
 * Turns touches into key events. Down presses the key under the finger, move releases the old key
 * and presses the new one, and up (or a cancelled touch) releases it.
 */
final class YaoKongTouchListener implements View.OnTouchListener {

	final YaoKongActivity activity;

	YaoKongTouchListener(final YaoKongActivity yaokongactivity) {
		this.activity = yaokongactivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		float x = motionevent.getX();
		float y = motionevent.getY();
		// The center is refreshed on every event, so it follows view size changes.
		activity.centerX = (float) view.getWidth() / 2.0F;
		activity.centerY = (float) view.getHeight() / 2.0F;
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.direction = YaoKongActivity.findKeyAt(activity, x, y);
			YaoKongActivity.highlightKey(activity, activity.direction);
			// On -1 nothing is sent, though highlightKey still receives -1.
			if (activity.direction != -1) {
				activity.vibrate();
				if (MyJniManager.getInstance().isConnected()) {
					MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(),
							MyJniManager.getInstance().getCurInfo().getPort(), 0, activity.direction, 0);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (MyJniManager.getInstance().isConnected() && activity.direction != -1) {
				MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort(), 1, activity.direction, 0);
			}
			// On up or cancel, direction resets to 4 and 4 is highlighted. On move, 4 is never sent
			// as a press.
			activity.direction = 4;
			YaoKongActivity.highlightKey(activity, activity.direction);
			break;

		case MotionEvent.ACTION_MOVE:
			int key = YaoKongActivity.findKeyAt(activity, x, y);
			// The release must go out before direction changes, since it names the old key.
			if (activity.direction != key) {
				activity.vibrate();
				if (MyJniManager.getInstance().isConnected() && activity.direction != -1) {
					MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(),
							MyJniManager.getInstance().getCurInfo().getPort(), 1, activity.direction, 0);
				}
				activity.direction = key;
				if (MyJniManager.getInstance().isConnected() && activity.direction != -1) {
					MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(),
							MyJniManager.getInstance().getCurInfo().getPort(), 0, activity.direction, 0);
				}
				YaoKongActivity.highlightKey(activity, activity.direction);
			}
			break;
		}
		return false;
	}

}
