/*
 * Maps touches on the direction pad to DPAD key codes and swaps the pad's background to match the
 * key. The touch listeners set on the views in onCreate share the pad centre, currentKey and the
 * Timer kept here, and findKeyAt and onKeyChanged give them the key mapping and drawing.
 */
package com.pelranor.mobconnector.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pelranor.mobconnector.R;

import java.util.Timer;

/**
 * Phone keyboard screen. Its pad sends direction keys to the current TV and repeats them while
 * held (KeyboardPressListener, KeyRepeatTask).
 */
public class KeyboardActivity extends BaseActivity {

	private View pad;
	/**
	 * findKeyAt reads these as the pad centre and also uses half of each as the half-size of the
	 * centre box, so they must hold the pad's centre before a touch is mapped.
	 */
	float centerX;
	float centerY;
	/**
	 * 4 is the idle value; onKeyChanged draws it, through its default case, as the plain pad.
	 */
	int currentKey = 4;
	/**
	 * One Timer for the repeat tasks; cancel() in onDestroy drops every task still scheduled, and
	 * a cancelled Timer accepts no new ones.
	 */
	Timer timer = new Timer();

	// 根据触摸点相对中心的位置计算方向键值: the centre box gives DPAD_CENTER, a point on a centre
	// line -1, any other point the direction of its larger distance from the centre.
	static int findKeyAt(KeyboardActivity activity, float x, float y) {
		float dx = x - activity.centerX;
		float dy = y - activity.centerY;
		// Example: centre (200, 200), touch (300, 220) gives dx 100, dy 20; 100 is not below 100,
		// so this is no centre hit, and the larger dx then yields DPAD_RIGHT.
		if (Math.abs(dx) < activity.centerX / 2.0F && Math.abs(dy) < activity.centerY / 2.0F)
			return KeyEvent.KEYCODE_DPAD_CENTER;
		if (dx == 0 || dy == 0)
			return -1;
		// A tie, |dx| == |dy|, falls through to up or down.
		if (Math.abs(dx) > Math.abs(dy))
			return dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		return dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
	}

	// 按方向键值切换方向盘背景: -1 leaves it, 4 (idle) shows the default.
	static void onKeyChanged(KeyboardActivity activity, int keyCode) {
		switch (keyCode) {
		case -1:
			return;
		case KeyEvent.KEYCODE_DPAD_UP:
			activity.pad.setBackgroundResource(R.drawable.yaokong_pad_up);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			activity.pad.setBackgroundResource(R.drawable.yaokong_pad_down);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			activity.pad.setBackgroundResource(R.drawable.yaokong_pad_left);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			activity.pad.setBackgroundResource(R.drawable.yaokong_pad_right);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			activity.pad.setBackgroundResource(R.drawable.yaokong_pad_center);
			break;
		// Any code not listed, including the idle 4, restores the plain pad image; pad must
		// already be set by onCreate.
		default:
			activity.pad.setBackgroundResource(R.drawable.yaokong_pad);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyboard);
		// pad is looked up before its listener is attached, because onKeyChanged draws on this
		// field.
		pad = findViewById(R.id.kb_img2);
		pad.setOnTouchListener(new KeyboardPressListener(this));
		findViewById(R.id.kb_rl).setOnTouchListener(new KeyboardTouchListener(this));
		findViewById(R.id.kb_tv1).setOnClickListener(new KeyboardFinishListener(this));
		findViewById(R.id.kb_yaokong).setOnTouchListener(new KeyboardYaoKongTouchListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
}
