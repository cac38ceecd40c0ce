/*
 * Remote-control screen for the connected TV. Each key button vibrates briefly and sends one
 * Android key code to the TV through MyJniManager. The touch pad is handed to a
 * YaoKongTouchListener. findKeyAt and highlightKey turn a touch position into a direction key and
 * set the matching pad background. The gesture tab opens GestureYaokongActivity, and the mouse
 * button opens MouseActivity or NoRoot depending on the current device.
 */
package com.pelranor.mobconnector.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;

import java.util.Timer;

public class YaoKongActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rootLayout;

	private TextView backButton, titleText, gestureTab;
	private ImageView hintImage, iconView;
	private Button remoteTab;
	private DrawableCenterTextView powerKey, muteKey, volumeUpKey, volumeDownKey;
	private TextView mouseButton, menuKey, homeKey, backKey;
	ImageButton touchPad;

	private Vibrator vibrator;
	private float widthScale;
	private float heightScale;
	private final Handler handler = new Handler();
	/**
	 * onDestroy cancels it, which ends its thread and drops any tasks scheduled on it.
	 */
	private final Timer timer = new Timer();
	/**
	 * These hold the centre that findKeyAt measures touches against. They are package-private, so
	 * other classes in this package can reach them.
	 */
	float centerX;
	float centerY;
	int direction;

	// 根据触摸点相对中心的位置计算方向键值
	static int findKeyAt(YaoKongActivity activity, float x, float y) {
		// UP is the default and holds for the upper part of the pad. A touch less than half of
		// centerX and half of centerY away from the centre is the centre key: ENTER for device
		// type 2, DPAD_CENTER otherwise. Outside that box, the quadrant picks one of its two
		// directions by the larger offset. With the centre at (200,150): (260,100) is the centre;
		// (380,100) has dx 180 > dy 50, so it gives RIGHT; (220,10) has dx 20 <= dy 140, so it
		// stays UP.
		int keyCode = KeyEvent.KEYCODE_DPAD_UP;
		if (Math.abs(activity.centerX - x) < activity.centerX * 2.0F / 4.0F
				&& Math.abs(activity.centerY - y) < activity.centerY * 2.0F / 4.0F) {
			keyCode = MyJniManager.getInstance().getCurInfo() != null
					&& MyJniManager.getInstance().getCurInfo().getDeviceType() == 2
					? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_DPAD_CENTER;
		} else if (x > activity.centerX && y < activity.centerY) {
			// Ties go differently by quadrant. In the upper quadrants a tie keeps UP. In the
			// lower-right a tie gives DOWN, but in the lower-left it gives LEFT.
			if (!(Math.abs(x - activity.centerX) <= Math.abs(activity.centerY - y))) {
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
		} else if (x > activity.centerX && y > activity.centerY) {
			keyCode = Math.abs(x - activity.centerX) <= Math.abs(activity.centerY - y)
					? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT;
		} else if (x < activity.centerX && y > activity.centerY) {
			keyCode = Math.abs(x - activity.centerX) >= Math.abs(activity.centerY - y)
					? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_DOWN;
		} else if (x < activity.centerX && y < activity.centerY) {
			if (!(Math.abs(x - activity.centerX) <= Math.abs(activity.centerY - y))) {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			}
		} else {
			// Reached only when the touch lies exactly on the centre's row or column, outside the
			// centre box. -1 means no key, and highlightKey ignores it.
			keyCode = -1;
		}
		return keyCode;
	}

	/**
	 * Does nothing unless MyJniManager reports a connection and a current device. Each key goes to
	 * that device's address and port as two keyEvent calls, with 0 and then 1 as the third
	 * argument.
	 */
	private static void sendKey(int keyCode) {
		if (MyJniManager.getInstance().isConnected()
				&& MyJniManager.getInstance().getCurInfo() != null) {
			MyJniManager.getInstance().keyEvent(
					MyJniManager.getInstance().getCurInfo().getAddress(),
					MyJniManager.getInstance().getCurInfo().getPort(), 0, keyCode, 0);
			MyJniManager.getInstance().keyEvent(
					MyJniManager.getInstance().getCurInfo().getAddress(),
					MyJniManager.getInstance().getCurInfo().getPort(), 1, keyCode, 0);
		}
	}

	// 按方向键值切换触摸板背景
	static void highlightKey(YaoKongActivity activity, int keyCode) {
		// -1 leaves the background unchanged. ENTER, which is returned for the centre on device
		// type 2, has no case here and falls back to the plain pad image.
		if (keyCode != -1) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				activity.touchPad.setBackgroundResource(R.drawable.yaokong_pad_up);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				activity.touchPad.setBackgroundResource(R.drawable.yaokong_pad_down);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				activity.touchPad.setBackgroundResource(R.drawable.yaokong_pad_left);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				activity.touchPad.setBackgroundResource(R.drawable.yaokong_pad_right);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				activity.touchPad.setBackgroundResource(R.drawable.yaokong_pad_center);
				break;
			default:
				activity.touchPad.setBackgroundResource(R.drawable.yaokong_pad);
				break;
			}
		}
	}

	final void vibrate() {
		// vibrator is null when getSystemService returns no vibrator. The pattern waits 0 ms and
		// then vibrates for 50 ms, and -1 means it does not repeat.
		if (vibrator != null)
			vibrator.vibrate(new long[] { 0, 50 }, -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yaokong);
		rootLayout = (RelativeLayout) findViewById(R.id.yaokong_rl1);
		backButton = (TextView) findViewById(R.id.yaokong_tv1);
		titleText = (TextView) findViewById(R.id.yaokong_tv2);
		hintImage = (ImageView) findViewById(R.id.iv_hint);
		iconView = (ImageView) findViewById(R.id.yaokong_img2);
		remoteTab = (Button) findViewById(R.id.btn_remote);
		gestureTab = (TextView) findViewById(R.id.tv_gesture);
		touchPad = (ImageButton) findViewById(R.id.btn_touchpad);
		powerKey = (DrawableCenterTextView) findViewById(R.id.btn_power);
		muteKey = (DrawableCenterTextView) findViewById(R.id.btn_mute);
		volumeDownKey = (DrawableCenterTextView) findViewById(R.id.btn_volume_down);
		volumeUpKey = (DrawableCenterTextView) findViewById(R.id.btn_volume_up);
		mouseButton = (TextView) findViewById(R.id.ll_button);
		menuKey = (TextView) findViewById(R.id.tv_menu);
		homeKey = (TextView) findViewById(R.id.tv_home);
		backKey = (TextView) findViewById(R.id.tv_return);

		hintImage.setVisibility(View.GONE);

		backButton.setOnClickListener(this);
		remoteTab.setOnClickListener(this);
		gestureTab.setOnClickListener(this);
		powerKey.setOnClickListener(this);
		muteKey.setOnClickListener(this);
		volumeDownKey.setOnClickListener(this);
		volumeUpKey.setOnClickListener(this);
		mouseButton.setOnClickListener(this);
		menuKey.setOnClickListener(this);
		homeKey.setOnClickListener(this);
		backKey.setOnClickListener(this);

		touchPad.setOnTouchListener(new YaoKongTouchListener(this));

		// 根据屏幕尺寸进行缩放处理
		widthScale = ScreenUtil.getWidthScale(this);
		heightScale = ScreenUtil.getContentHeightScale(YaoKongActivity.this);

		ViewScaler.scaleHeight(rootLayout, heightScale);
		ViewScaler.scaleLayout(backButton, widthScale, heightScale);
		ViewScaler.scaleLayout(titleText, widthScale, heightScale);
		ViewScaler.scaleLayout(hintImage, widthScale, heightScale);
		ViewScaler.scaleLayout(iconView, widthScale, heightScale);
		ViewScaler.scaleLayout(remoteTab, widthScale, heightScale);
		ViewScaler.scaleLayout(gestureTab, widthScale, heightScale);
		ViewScaler.scaleLayout(touchPad, widthScale, heightScale);
		ViewScaler.scaleLayout(powerKey, widthScale, heightScale);
		ViewScaler.scaleLayout(muteKey, widthScale, heightScale);
		ViewScaler.scaleLayout(volumeDownKey, widthScale, heightScale);
		ViewScaler.scaleLayout(volumeUpKey, widthScale, heightScale);
		ViewScaler.scaleLayout(mouseButton, widthScale, heightScale);
		ViewScaler.scaleLayout(menuKey, widthScale, heightScale);
		ViewScaler.scaleLayout(homeKey, widthScale, heightScale);
		ViewScaler.scaleLayout(backKey, widthScale, heightScale);

		// vibrate checks for null, so a device without a vibrator only loses the buzz.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// This runs each time the screen comes back. It undoes the highlight the gesture tab sets
		// before opening GestureYaokongActivity, so returning from there shows the remote tab as
		// selected again.
		remoteTab.setTextColor(Color.parseColor("#18b4ed"));
		remoteTab.setBackgroundResource(R.drawable.yaokong_tab_selected);
		gestureTab.setTextColor(Color.parseColor("#ffffff"));
		gestureTab.setBackgroundColor(getResources().getColor(R.color.yaokong_tab_bg));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (v.getId() == R.id.yaokong_tv1) {
			finish();
		} else if (v.getId() == R.id.tv_gesture) {
			gestureTab.setTextColor(Color.parseColor("#18b4ed"));
			gestureTab.setBackgroundResource(R.drawable.yaokong_tab_selected);
			remoteTab.setTextColor(Color.parseColor("#ffffff"));
			remoteTab.setBackgroundColor(getResources().getColor(R.color.yaokong_tab_bg));
			startActivity(new Intent(YaoKongActivity.this,
					GestureYaokongActivity.class));
		} else if (v.getId() == R.id.btn_power) {
			vibrate();
			// The vibration happens even when sendKey sends nothing because no TV is connected.
			sendKey(KeyEvent.KEYCODE_POWER);
		} else if (v.getId() == R.id.btn_mute) {
			vibrate();
			sendKey(KeyEvent.KEYCODE_VOLUME_MUTE);
		} else if (v.getId() == R.id.btn_volume_down) {
			vibrate();
			sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
		} else if (v.getId() == R.id.btn_volume_up) {
			vibrate();
			sendKey(KeyEvent.KEYCODE_VOLUME_UP);
		} else if (v.getId() == R.id.tv_menu) {
			vibrate();
			sendKey(KeyEvent.KEYCODE_MENU);
		} else if (v.getId() == R.id.tv_home) {
			vibrate();
			sendKey(KeyEvent.KEYCODE_HOME);
		} else if (v.getId() == R.id.tv_return) {
			vibrate();
			sendKey(KeyEvent.KEYCODE_BACK);
		} else if (v.getId() == R.id.ll_button) {
			// MouseActivity opens only when a current device exists and has root state 1 or device
			// type 1. In every other case, including when no device is set, NoRoot opens with
			// isGame set to false.
			DeviceInfo2 tvinfo = MyJniManager.getInstance().getCurInfo();
			if (tvinfo != null
					&& (tvinfo.getRootState() == 1 || tvinfo.getDeviceType() == 1)) {
				startActivity(new Intent(YaoKongActivity.this,
						MouseActivity.class));
			} else {
				Intent i2 = new Intent(YaoKongActivity.this, NoRoot.class);
				i2.putExtra("isGame", false);
				startActivity(i2);
			}
		}
	}
}
