/*
 * Hosts a remote-mouse screen that swaps two input fragments, a TouchFragment and a
 * TouchPadFragment, in one container. It hands the activity's unconsumed touch events to whichever
 * fragment is current. The chosen mode is stored in the "habitmode" preferences under "mode",
 * where true means touch mode. onCreate reads it to pick the first fragment, and each mode toggle
 * writes it again. currentFragment and isRemoteMode must change together. Home and menu buttons
 * send key codes to the connected device through the MyJniManager singleton.
 */
package com.pelranor.mobconnector.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.fragment.TouchFragment;
import com.pelranor.mobconnector.fragment.TouchPadFragment;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public class MouseActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private ImageButton backButton;
	private ImageView logoView;
	private FrameLayout fragmentContainer;
	private Button remoteButton;
	private ImageButton homeButton;
	private ImageButton menuButton;

	private Button touchModeButton;
	private Button remoteModeButton;

	private TouchFragment touchFragment;
	private TouchPadFragment remoteFragment;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	/**
	 * True while the touch-pad fragment is shown; its negation is what gets saved as "mode".
	 */
	private boolean isRemoteMode;
	private float widthScale;
	private float heightScale;

	private Handler handler = new Handler();

	/**
	 * Returns early when the target is already current, so repeated clicks add no transaction. The
	 * outgoing fragment is hidden rather than removed, so each fragment keeps its view after the
	 * first switch. The from argument must be the fragment now on screen.
	 */
	private void switchFragment(Fragment from, Fragment to) {
		if (currentFragment == to) {
			return;
		}

		currentFragment = to;

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (!to.isAdded()) { // 先判断是否被add过
			fragmentTransaction.hide(from).add(R.id.fragment_container_layout, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			fragmentTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	/**
	 * Sends each key as two calls to the current device's ip and port, with 0 and then 1 as the
	 * third argument; these are the values of KeyEvent.ACTION_DOWN and ACTION_UP. With no
	 * connection the key is dropped without notice.
	 */
	private static void sendKey(int key) {
		if (MyJniManager.getInstance().isConnected()) {
			MyJniManager.getInstance().keyEvent(
					MyJniManager.getInstance().getCurInfo().getIp(),
					MyJniManager.getInstance().getCurInfo().getPort(), 0, key, 0);
			MyJniManager.getInstance().keyEvent(
					MyJniManager.getInstance().getCurInfo().getIp(),
					MyJniManager.getInstance().getCurInfo().getPort(), 1, key, 0);
		}
	}

	/**
	 * The two mode buttons share one case, so either button toggles the mode, and tapping the
	 * highlighted one switches too. Each branch restyles both buttons so that exactly one shows
	 * the pressed background and white text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.touchModeButton:
		case R.id.remoteModeButton:
			if (isRemoteMode) {
				isRemoteMode = false;
				switchFragment(currentFragment, touchFragment);

				touchModeButton
						.setBackgroundResource(R.drawable.button_press_bg);
				remoteModeButton.setBackgroundColor(getResources().getColor(
						R.color.mouse_bg));
				touchModeButton.setTextColor(getResources().getColor(
						R.color.white));
				remoteModeButton.setTextColor(getResources().getColor(
						R.color.new_text_color));
			} else {
				isRemoteMode = true;
				switchFragment(currentFragment, remoteFragment);

				remoteModeButton
						.setBackgroundResource(R.drawable.button_press_bg);
				touchModeButton.setBackgroundColor(getResources().getColor(
						R.color.mouse_bg));
				touchModeButton.setTextColor(getResources().getColor(
						R.color.new_text_color));
				remoteModeButton.setTextColor(getResources().getColor(
						R.color.white));

			}
			// Saved with commit(), which writes synchronously before the click returns. For
			// example, after a switch to the pad isRemoteMode is true, so false is stored.
			SharedPreferences preferences = getSharedPreferences("habitmode",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("mode", !isRemoteMode);
			editor.commit();
			break;
		// Opens YaoKongActivity on top of this one without finishing it.
		case R.id.remoteButton:
			Intent aIntent = new Intent();
			aIntent.setClass(getApplicationContext(), YaoKongActivity.class);
			startActivity(aIntent);
			break;
		case R.id.homeButton:
			sendKey(KeyEvent.KEYCODE_HOME);
			break;
		case R.id.menuButton:
			sendKey(KeyEvent.KEYCODE_MENU);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mouse);

		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		backButton = (ImageButton) findViewById(R.id.backButton);
		logoView = (ImageView) findViewById(R.id.t_iv_logo);
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container_layout);

		touchModeButton = (Button) findViewById(R.id.touchModeButton);
		remoteModeButton = (Button) findViewById(R.id.remoteModeButton);

		remoteButton = (Button) findViewById(R.id.remoteButton);
		homeButton = (ImageButton) findViewById(R.id.homeButton);
		menuButton = (ImageButton) findViewById(R.id.menuButton);

		// The fragment instances made here are the ones switchFragment and onTouchEvent compare by
		// identity, so they must not be recreated later.
		fragmentManager = getSupportFragmentManager();
		touchFragment = new TouchFragment();
		remoteFragment = new TouchPadFragment();

		backButton.setOnClickListener(this);
		remoteButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		touchModeButton.setOnClickListener(this);
		remoteModeButton.setOnClickListener(this);
		logoView.setOnClickListener(this);

		// Two scale factors from ScreenUtil; ViewScaler applies them to the root and container
		// heights and to each button's size.
		widthScale = ScreenUtil.getWidthByDesignHeight(this);
		heightScale = ScreenUtil.getHeightByDesignWidth(this);

		ViewScaler.scaleHeight(rootLayout, heightScale);
		ViewScaler.scaleLayout(backButton, widthScale, heightScale);
		ViewScaler.scaleLayout(logoView, widthScale, heightScale);

		ViewScaler.scaleHeight(fragmentContainer, heightScale);

		ViewScaler.scaleLayout(touchModeButton, widthScale, heightScale);
		ViewScaler.scaleLayout(remoteModeButton, widthScale, heightScale);
		ViewScaler.scaleLayout(remoteButton, widthScale, heightScale);
		ViewScaler.scaleLayout(homeButton, widthScale, heightScale);
		ViewScaler.scaleLayout(menuButton, widthScale, heightScale);

		// A missing key defaults to true, so a first launch shows the touch fragment. replace is
		// used here because the container holds no fragment yet, while later switches use hide and
		// show.
		SharedPreferences preferences = getSharedPreferences("habitmode",
				Context.MODE_PRIVATE);
		boolean isTouchmode = preferences.getBoolean("mode", true);
		if (isTouchmode) {
			fragmentManager.beginTransaction()
					.replace(R.id.fragment_container_layout, touchFragment)
					.commit();
			currentFragment = touchFragment;
			isRemoteMode = false;

			touchModeButton.setBackgroundResource(R.drawable.button_press_bg);
			remoteModeButton.setBackgroundColor(getResources().getColor(
					R.color.mouse_bg));
			touchModeButton.setTextColor(getResources().getColor(R.color.white));
			remoteModeButton.setTextColor(getResources().getColor(
					R.color.new_text_color));

		} else {
			fragmentManager.beginTransaction()
					.replace(R.id.fragment_container_layout, remoteFragment)
					.commit();
			currentFragment = remoteFragment;
			isRemoteMode = true;

			remoteModeButton
					.setBackgroundResource(R.drawable.button_press_bg);
			touchModeButton.setBackgroundColor(getResources().getColor(
					R.color.mouse_bg));
			touchModeButton.setTextColor(getResources().getColor(
					R.color.new_text_color));
			remoteModeButton.setTextColor(getResources().getColor(R.color.white));

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Activity.onTouchEvent only receives events that no view consumed. The event goes to the
	 * fragment that matches currentFragment by identity, is still passed to super, and super's
	 * result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentFragment == touchFragment) {
			touchFragment.handleTouch(event);
		}
		if (currentFragment == remoteFragment) {
			remoteFragment.handleTouch(event);
		}
		return super.onTouchEvent(event);
	}
}
