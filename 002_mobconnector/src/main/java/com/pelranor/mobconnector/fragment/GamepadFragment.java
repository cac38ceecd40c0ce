/*
 * Turns multi-touch input on an on-screen gamepad into key presses sent to the connected device
 * through MyJniManager. handleTouch hit-tests the views in hitViews and uses each view's tag to
 * record which pointer holds it, -1 meaning free. dispatchKey then gives optional vibration and
 * sound and maps the view to one of two key codes chosen by swapMode. onCreateView must run first,
 * since it fills hitViews by the game type from the launching intent and gives every listed view a
 * -1 tag. handleBack asks for a second back press before leaving.
 */
package com.pelranor.mobconnector.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.activity.PlayRedWhiteActivity;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.FeedbackManager;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.SettingsPrefs;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.GameDownloadDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 触控方式
 */
public final class GamepadFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;

	/**
	 * Replaced by the intent's gameparam when it parses as an int; 0 or 1 hides buttons one,
	 * three, seven and nine and leaves them out of hit-testing.
	 */
	private int gameType = 2;

	/**
	 * Time of the last back press that showed the exit toast; being 0 at start, the first press
	 * always shows it.
	 */
	private long lastBackTime = 0;
	public boolean vibrateEnabled = false; // 键二
	public boolean soundEnabled = false; // 键一
	/**
	 * Views taking part in hit-testing, in the order findViewAt checks them; each must carry an
	 * Integer tag, since handleTouch and findViewByPointer unbox it without a check.
	 */
	private List hitViews = new ArrayList();

	private float padWidth;
	private float padHeight;
	private TextView topText;
	private TextView leftText;
	private TextView rightText;
	private TextView bottomText;

	private ImageView buttonOne;
	private ImageView buttonTwo;
	private ImageView buttonThree;
	private ImageView buttonFour;
	private ImageView buttonFive;
	private ImageView buttonSix;
	private ImageView buttonSeven;
	private ImageView buttonEight;
	private ImageView buttonNine;
	private ImageView buttonTen;
	private ImageView buttonEleven;
	private ImageView buttonTwelve;

	private TextView modeOnText;
	private TextView modeOffText;

	private ImageView exitButton;

	/**
	 * Chooses which of the two codes in dispatchKey is sent; both onClick and ModeFocusListener
	 * write it, so whichever runs last wins.
	 */
	boolean swapMode = true;

	/** Game id from the launching intent. */
	private String gameId;
	/**
	 * Built on the first exit that needs it and reused afterwards.
	 */
	private GameDownloadDialog menuDialog;
	private Handler handler = new Handler();

	/** Find view at certain screen location. */
	private View findViewAt(final float x, final float y) {
		// Returns the first listed view whose on-screen rectangle, edges included, holds the
		// point, so x and y must be screen coordinates; with overlapping views the earlier one
		// wins, and a point over none gives null.
		for (int i = 0; i < hitViews.size(); i++) {
			boolean covered = false;
			View v = (View) hitViews.get(i);
			if (v != null) {
				int[] l = new int[2];
				v.getLocationOnScreen(l);
				if (x >= l[0] && x <= l[0] + v.getWidth() && y >= l[1]
						&& y <= l[1] + v.getHeight()) {
					covered = true;
				}
			}

			if (covered) {
				return (View) hitViews.get(i);
			}
		}
		return null;

	}

	/** Send a key to the connected device. */
	private static void sendKey(final int action, final int keyCode) {
		// Drops the key when no device is connected; otherwise it goes to the current device's IP
		// and port.
		if (MyJniManager.getInstance().isConnected()) {
			MyJniManager.getInstance().sendSimulator(
					MyJniManager.getInstance().getCurInfo().getIp(),
					MyJniManager.getInstance().getCurInfo().getPort(), 2,
					action, keyCode);
		}
	}

	/** Give feedback on press and send the key bound to the view. */
	private void dispatchKey(View view, int action) {
		// Feedback comes only on a press, never on a release, and also for views that have no key
		// below.
		if (action == MotionEvent.ACTION_DOWN) {
			if (vibrateEnabled) {
				FeedbackManager.getInstance().vibrate();
			}
			if (soundEnabled) {
				FeedbackManager.getInstance().playSound();
			}
		}
		// Each case sends the first code when swapMode is true and the second otherwise, so
		// left_button sends 100 or 46; ids with no case send nothing.
		switch (view.getId()) {
			case R.id.left_button :
				sendKey(action, swapMode ? 100 : 46);
				break;

			case R.id.right_button :
				sendKey(action, swapMode ? 96 : 45);
				break;

			case R.id.top_button :
				sendKey(action, swapMode ? 99 : 51);
				break;

			case R.id.bottom_button :
				sendKey(action, swapMode ? 97 : 33);
				break;

			case R.id.button_one :
				sendKey(action, swapMode ? 44 : 11);
				break;

			case R.id.button_two :
				sendKey(action, swapMode ? 19 : 7);
				break;

			case R.id.button_three :
				sendKey(action, swapMode ? 29 : 12);
				break;

			case R.id.button_four :
				sendKey(action, swapMode ? 21 : 9);
				break;

			case R.id.button_six :
				sendKey(action, swapMode ? 22 : 10);
				break;

			case R.id.button_seven :
				sendKey(action, swapMode ? 47 : 13);
				break;

			case R.id.button_eight :
				sendKey(action, swapMode ? 20 : 8);
				break;

			case R.id.button_nine :
				sendKey(action, swapMode ? 32 : 14);
				break;
			case R.id.button_ten :
				sendKey(action, swapMode ? 109 : 15);
				break;
			case R.id.button_eleven :
				sendKey(action, swapMode ? 108 : 16);
				break;
			default :
				break;
		}
	}

	/** Find view for pointer. */
	private View findViewByPointer(final int pointerId) {
		// Returns the first listed view whose tag equals the pointer id, or null when that pointer
		// holds none.
		for (Iterator iterator = hitViews.iterator(); iterator.hasNext();) {
			View v = (View) iterator.next();
			if (((Integer) v.getTag()).intValue() == pointerId) {
				return v;
			}
		}
		return null;
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
			// The host activity must be a PlayRedWhiteActivity, or the cast throws.
			case R.id.exit_button :
				((PlayRedWhiteActivity) getActivity()).refreshMenu();
				break;
			case R.id.mode_on_text :
				swapMode = true;
				break;
			case R.id.mode_off_text :
				swapMode = false;
				break;
			default :
				break;
		}
	}

	public final void handleBack(final int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press 1500 ms after the toast exits; one 2500 ms after it shows the toast
			// again and restarts the window. The exit path leaves lastBackTime as it is.
			if ((System.currentTimeMillis() - lastBackTime) > 2000) {
				lastBackTime = System.currentTimeMillis();
				Toast.makeText(getActivity(), "再按一次退出游戏",
						Toast.LENGTH_SHORT).show();
			} else {
				// The exit message is sent only when connected; the dialog replaces finishing only
				// when the exit switch is 1.
				if (MyJniManager.getInstance().isConnected()) {
					DeviceInfo2 device = MyJniManager.getInstance().getCurInfo();
					MyJniManager.getInstance().sendExitGame(
							device.getIp(), device.getPort(), 2,
							"1");
					if (SwitchInfo.getInstance().getExitGameSwitch() == 1) {
						if (menuDialog == null)
							menuDialog = new GameDownloadDialog(getActivity(), null,
									gameId, false);

						menuDialog.show();
					} else
						getActivity().finish();
				} else
					getActivity().finish();
			}
		}
	}

	public final void setOptionEnabled(int which, boolean enabled) {
		// Values of which other than 1 and 2 change nothing.
		if (which == 1) {
			if (enabled)
				soundEnabled = true;
			else
				soundEnabled = false;
		}
		if (which == 2) {
			if (enabled)
				vibrateEnabled = true;
			else
				vibrateEnabled = false;
		}
	}

	public final void handleTouch(final MotionEvent event) {
		// Pointer this event is about; used by the DOWN and POINTER_UP cases.
		int index = MotionEventCompat.getActionIndex(event);
		int pointerId = MotionEventCompat.getPointerId(event, index);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				// First finger: the view records the pointer id in its tag so later MOVE and UP
				// events can find it.
				View v = findViewAt(event.getX(), event.getY());
				if (v != null) {
					v.setPressed(true);
					v.setTag(Integer.valueOf(pointerId));
					dispatchKey(v, MotionEvent.ACTION_DOWN);
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN :
				int pointerIndex = MotionEventCompat.getActionIndex(event);
				int pointerId2 = MotionEventCompat.getPointerId(event,
						pointerIndex);
				View v2 = findViewAt(event.getX(pointerIndex),
						event.getY(pointerIndex));
				// A further finger takes a button only when it is free; one held by another finger
				// stays as it is.
				if (v2 != null && ((Integer) v2.getTag()).intValue() != pointerId2
						&& !v2.isPressed()) {
					v2.setTag(Integer.valueOf(pointerId2));
					v2.setPressed(true);
					dispatchKey(v2, MotionEvent.ACTION_DOWN);
				}
				break;

			case MotionEvent.ACTION_MOVE :
				// Example: pointer 0 holds left_button (tag 0) and slides onto a free top_button
				// (tag -1); since -1 != 0 left_button is released with UP, then top_button takes
				// tag 0 and sends DOWN. Staying on its own button does nothing.
				for (int i = 0; i < MotionEventCompat.getPointerCount(event); i++) {
					int id = MotionEventCompat.getPointerId(event, i);
					View v3 = findViewAt(MotionEventCompat.getX(event, i),
							MotionEventCompat.getY(event, i));
					if (v3 != null) {
						int tag = ((Integer) v3.getTag()).intValue();
						if (tag != id) {
							View v4 = findViewByPointer(id);
							if (v4 != null) {
								v4.setPressed(false);
								v4.setTag(Integer.valueOf(-1));
								dispatchKey(v4, MotionEvent.ACTION_UP);
							}
						}
						// tag was read before the release above, so a button held by another
						// pointer is not taken over and this pointer is left holding nothing.
						if (tag == -1) {
							v3.setTag(Integer.valueOf(id));
							v3.setPressed(true);
							dispatchKey(v3, MotionEvent.ACTION_DOWN);
						}
					} else {
						// The pointer is over no button, so whatever it held is released.
						View v5 = findViewByPointer(id);
						if (v5 != null) {
							v5.setPressed(false);
							v5.setTag(Integer.valueOf(-1));
							dispatchKey(v5, MotionEvent.ACTION_UP);
						}
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP :
				// Releases only the lifted finger's button; the others stay pressed.
				View v6 = findViewByPointer(pointerId);
				if (v6 != null && v6.isPressed()) {
					v6.setPressed(false);
					v6.setTag(Integer.valueOf(-1));
					dispatchKey(v6, MotionEvent.ACTION_UP);
				}
				break;

			// When the last finger lifts, or the gesture is cancelled, every pressed view is
			// released whatever its tag, so no key stays down.
			case MotionEvent.ACTION_CANCEL :
			case MotionEvent.ACTION_UP :
				Iterator iterator2 = hitViews.iterator();
				do {
					if (!iterator2.hasNext()) {
						break;
					}
					View v7 = (View) iterator2.next();
					if (v7.isPressed()) {
						v7.setPressed(false);
						v7.setTag(Integer.valueOf(-1));
						dispatchKey(v7, MotionEvent.ACTION_UP);
					}
				} while (true);
				break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the container argument is not used.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.touch_layout, null);

		// Retrieve parameters.
		String param = getActivity().getIntent().getExtras()
				.getString("gameparam");
		// A gameparam that does not parse keeps the earlier gameType, 2 at first.
		if (param != null) {
			try {
				gameType = Integer.parseInt(param);
			} catch (Exception e) {
			}
		}
		gameId = getActivity().getIntent().getStringExtra("gameid");

		topText = (TextView) rootView.findViewById(R.id.top_button);
		leftText = (TextView) rootView.findViewById(R.id.left_button);
		rightText = (TextView) rootView.findViewById(R.id.right_button);
		bottomText = (TextView) rootView.findViewById(R.id.bottom_button);

		buttonOne = (ImageView) rootView.findViewById(R.id.button_one);
		buttonTwo = (ImageView) rootView.findViewById(R.id.button_two);
		buttonThree = (ImageView) rootView.findViewById(R.id.button_three);
		buttonFour = (ImageView) rootView.findViewById(R.id.button_four);
		buttonFive = (ImageView) rootView.findViewById(R.id.button_five);
		buttonSix = (ImageView) rootView.findViewById(R.id.button_six);
		buttonSeven = (ImageView) rootView.findViewById(R.id.button_seven);
		buttonEight = (ImageView) rootView.findViewById(R.id.button_eight);
		buttonNine = (ImageView) rootView.findViewById(R.id.button_nine);
		buttonTen = (ImageView) rootView.findViewById(R.id.button_ten);
		buttonEleven = (ImageView) rootView.findViewById(R.id.button_eleven);

		exitButton = (ImageView) rootView.findViewById(R.id.exit_button);
		buttonTwelve = (ImageView) rootView.findViewById(R.id.button_twelve);

		modeOnText = (TextView) rootView.findViewById(R.id.mode_on_text);
		modeOffText = (TextView) rootView.findViewById(R.id.mode_off_text);

		// Scale factors from ScreenUtil that ViewScaler applies to every control below.
		padWidth = ScreenUtil.getWidthByDesignHeight(getActivity());
		padHeight = ScreenUtil.getHeightByDesignWidth(getActivity());

		ViewScaler.scaleLayout(topText, padWidth, padHeight);
		ViewScaler.scaleLayout(leftText, padWidth, padHeight);
		ViewScaler.scaleLayout(rightText, padWidth, padHeight);
		ViewScaler.scaleLayout(bottomText, padWidth, padHeight);

		ViewScaler.scaleLayout(buttonOne, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonTwo, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonThree, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonFour, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonFive, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonSix, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonSeven, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonEight, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonNine, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonTen, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonEleven, padWidth, padHeight);

		ViewScaler.scaleLayout(exitButton, padWidth, padHeight);
		ViewScaler.scaleLayout(buttonTwelve, padWidth, padHeight);

		ViewScaler.scaleLayout(modeOnText, padWidth, padHeight);
		ViewScaler.scaleLayout(modeOffText, padWidth, padHeight);

		// Swap mode follows the focus of the mode-on text.
		modeOnText.setOnFocusChangeListener(new ModeFocusListener(this));
		
		// Hit-test order is the directional texts, then the buttons; with gameType 0 or 1 the list
		// holds 10 views, otherwise 14, and buttons five and twelve are never in it.
		hitViews.add(topText);
		hitViews.add(leftText);
		hitViews.add(rightText);
		hitViews.add(bottomText);
		if (gameType == 1 || gameType == 0) {
			buttonOne.setVisibility(View.GONE);
			buttonThree.setVisibility(View.GONE);
			buttonSeven.setVisibility(View.GONE);
			buttonNine.setVisibility(View.GONE);
		} else {
			hitViews.add(buttonOne);
			hitViews.add(buttonThree);
			hitViews.add(buttonSeven);
			hitViews.add(buttonNine);
		}
		hitViews.add(buttonTwo);
		hitViews.add(buttonFour);
		hitViews.add(buttonSix);
		hitViews.add(buttonEight);
		hitViews.add(buttonEleven);
		hitViews.add(buttonTen);

		// Every listed view starts released with tag -1, which handleTouch reads as free and which
		// keeps the Integer unboxing from failing.
		for (Iterator iterator = hitViews.iterator(); iterator.hasNext();) {
			View v = (View) iterator.next();
			v.setPressed(false);
			v.setTag(Integer.valueOf(-1));
		}

		modeOnText.setOnClickListener(this);
		modeOffText.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		// Settings can only switch feedback on here; setOptionEnabled can change it later.
		if (SettingsPrefs.isShake(getActivity()))
			vibrateEnabled = true;

		if (SettingsPrefs.isVoice(getActivity()))
			soundEnabled = true;
		
		return rootView;
	}
}
