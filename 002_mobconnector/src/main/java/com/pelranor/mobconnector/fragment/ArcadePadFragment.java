/*
 * Turns touches on an on-screen game pad into simulator key events sent through MyJniManager to
 * the connected device. onCreateView creates touchTargets and runs initViews, which scales the
 * views, marks every button free and builds a RadialPad for the rocker, with this fragment as its
 * LayoutListener. The host forwards MotionEvents to onTouchEvent, which presses and releases the
 * rocker and buttons by pointer id. handleTouchState turns button changes into keys and
 * onLayoutChanged turns rocker reports into keys, both choosing codes by layoutMode. handleBackKey
 * runs the two-press exit, and setOptionEnabled switches feedback.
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
import com.pelranor.mobconnector.activity.PlayJieJiActivity;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.listener.LayoutListener;
import com.pelranor.mobconnector.util.FeedbackManager;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.SettingsPrefs;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.GameDownloadDialog;
import com.pelranor.mobconnector.view.RadialPad;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * On-screen pad with a rocker and six buttons. Touches arrive through onTouchEvent, and each
 * button's tag holds the id of the pointer pressing it, or -1 when free.
 */
public final class ArcadePadFragment extends Fragment implements
		View.OnClickListener, LayoutListener {
	private View rootView;
	private Handler handler = new Handler();

	private ImageView rockerBaseView, rockerKnobView;
	private TextView buttonOneView, buttonTwoView, buttonThreeView,
			buttonFourView;
	private ImageView bumperLeftView, bumperRightView, menuButton,
			extraButton;
	private TextView focusView,extraTextView;
	/**
	 * Centre of the rocker knob in layout units. It is worked out once in initViews and handed to
	 * RadialPad.
	 */
	private float rockerCenterX, rockerCenterY;
	private RadialPad rockerController;
	/**
	 * Ratios from ScreenUtil that ViewScaler applies to every pad view in initViews.
	 */
	private float uiScale, fontScale;
	/**
	 * Read from the activity's intent extra "gameid". It is null if the extra is missing, and it
	 * is only passed on to the exit dialog.
	 */
	private String gameId;

	/**
	 * The six button views in hit-test order, each tagged with the id of the pointer holding it.
	 * Being a raw List, every read needs a cast.
	 */
	private List touchTargets;
	/**
	 * Built on the first exit that needs it, then kept.
	 */
	private GameDownloadDialog exitDialog;

	/**
	 * Read on every key send, so a change applies from the next press, release or rocker report.
	 */
	int layoutMode = 1;// 1: focusView有焦点，2: 失去焦点；两种状态下按键值不同。

	/**
	 * Time of the last toast. Starting at 0 makes the first back press always show the toast,
	 * because the gap then exceeds 2000 ms.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Public, switched on from saved settings in initViews or set by setOptionEnabled, and read on
	 * every press in handleTouchState.
	 */
	public boolean optionTwoEnabled = false;
	public boolean optionOneEnabled = false;// 选项默认关闭

	private void initViews() {
		gameId = getActivity().getIntent().getStringExtra("gameid");
		rockerBaseView = (ImageView) rootView.findViewById(R.id.rocker_bg);
		rockerKnobView = (ImageView) rootView.findViewById(R.id.rocker);
		buttonOneView = (TextView) rootView.findViewById(R.id.button_a);
		buttonTwoView = (TextView) rootView.findViewById(R.id.button_b);
		buttonThreeView = (TextView) rootView.findViewById(R.id.button_x);
		buttonFourView = (TextView) rootView.findViewById(R.id.button_y);
		bumperLeftView = (ImageView) rootView.findViewById(R.id.button_lb);
		bumperRightView = (ImageView) rootView.findViewById(R.id.button_rb);
		menuButton = (ImageView) rootView.findViewById(R.id.button_start);
		extraButton = (ImageView) rootView.findViewById(R.id.button_extra);
		
		focusView = (TextView) rootView.findViewById(R.id.focused_view);
		extraTextView = (TextView) rootView.findViewById(R.id.extra_view);
		
		focusView.setOnFocusChangeListener(new FocusListener(this));

		// Only the menu button gets a click listener. The other pad buttons respond only through
		// onTouchEvent, and extraButton gets neither here.
		menuButton.setOnClickListener(this);

		// The cast requires margin-based layout params on the knob. The centre is margin plus half
		// the size, taken before the scaling below. For example, leftMargin 100 and width 60 give
		// x 130.
		ViewGroup.LayoutParams knobLayoutParams = rockerKnobView.getLayoutParams();
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) knobLayoutParams;
		rockerCenterX = margins.leftMargin
				+ rockerKnobView.getLayoutParams().width / 2f;
		rockerCenterY = margins.topMargin
				+ rockerKnobView.getLayoutParams().height / 2f;

		// RadialPad gets the base, the knob, the centre and this fragment as the listener whose
		// onLayoutChanged sends the rocker keys.
		rockerController = new RadialPad(this.getActivity(), rockerBaseView,
				rockerKnobView, rockerCenterX, rockerCenterY, this);

		uiScale = ScreenUtil.getWidthByDesignHeight(getActivity());
		fontScale = ScreenUtil.getHeightByDesignWidth(getActivity());

		// The menu and extra buttons are scaled like the rest but never join touchTargets, so
		// onTouchEvent never presses them.
		ViewScaler.scaleLayout(bumperLeftView, uiScale, fontScale);
		ViewScaler.scaleLayout(bumperRightView, uiScale, fontScale);
		ViewScaler.scaleLayout(menuButton, uiScale, fontScale);
		ViewScaler.scaleLayout(extraButton, uiScale, fontScale);

		ViewScaler.scaleLayout(focusView, uiScale, fontScale);
		ViewScaler.scaleLayout(extraTextView, uiScale, fontScale);
		
		ViewScaler.scaleLayout(buttonOneView, uiScale, fontScale);
		ViewScaler.scaleLayout(buttonTwoView, uiScale, fontScale);
		ViewScaler.scaleLayout(buttonThreeView, uiScale, fontScale);
		ViewScaler.scaleLayout(buttonFourView, uiScale, fontScale);

		ViewScaler.scaleLayout(rockerBaseView, uiScale, fontScale);
		ViewScaler.scaleLayout(rockerKnobView, uiScale, fontScale);

		// List order decides which button wins when views overlap, because findTargetAt returns
		// the first match.
		touchTargets.add(buttonOneView);
		touchTargets.add(buttonTwoView);
		touchTargets.add(buttonThreeView);
		touchTargets.add(buttonFourView);
		touchTargets.add(bumperRightView);
		touchTargets.add(bumperLeftView);

		// Every target needs an Integer tag before any touch, since the touch code unboxes it.
		for (Iterator iter = touchTargets.iterator(); iter.hasNext();) {
			View button = (View) iter.next();
			// -1 marks a free button. Android pointer ids are never negative, so no finger can
			// match it.
			button.setTag(Integer.valueOf(-1));
			button.setPressed(false);
		}

		// The saved settings can only switch these options on here; both default to off.
		if(SettingsPrefs.isShake(getActivity())){
			optionTwoEnabled = true;
		}
		
		if(SettingsPrefs.isVoice(getActivity())){
			optionOneEnabled = true;
		}
		
	}

	/**
	 * Dropped silently when not connected.
	 */
	private static void sendSimulatorKey(int type, int keyCode) {
		// isConnected is checked before getCurInfo is read. type and keyCode pass through
		// unchanged.
		if (MyJniManager.getInstance().isConnected()) {
			MyJniManager.getInstance().sendSimulator(
					MyJniManager.getInstance().getCurInfo().getIp(),
					MyJniManager.getInstance().getCurInfo().getPort(), 3, type,
					keyCode);
		}
	}

	/**
	 * An event of 0 gives vibration or sound feedback. It is sent on press, while 1 is sent on
	 * release. Unknown views still get feedback but no key.
	 */
	private void handleTouchState(View button, int event) {
		// Feedback comes before the key, and only on press.
		if (event == 0) {
			if (optionTwoEnabled) {
				FeedbackManager.getInstance().vibrate();
			}

			if (optionOneEnabled) {
				FeedbackManager.getInstance().playSound();
			}
		}

		if (button != null) {
			// Each of the six touchTargets ids has a case, and event goes through as the type. A
			// press and its release therefore send the same code, unless layoutMode changed
			// between them.
			switch (button.getId()) {
			case R.id.button_a:
				// layoutMode 1 picks the first code, any other value the second.
				sendSimulatorKey(event, layoutMode == 1 ? 96 : 44);
				break;
			case R.id.button_b:
				sendSimulatorKey(event, layoutMode == 1 ? 97 : 47);
				break;
			case R.id.button_x:
				sendSimulatorKey(event, layoutMode == 1 ? 99 : 43);
				break;
			case R.id.button_y:
				sendSimulatorKey(event, layoutMode == 1 ? 100 : 29);
				break;
			case R.id.button_lb:
				sendSimulatorKey(event, layoutMode == 1 ? 109 : 35);
				break;
			case R.id.button_rb:
				sendSimulatorKey(event, layoutMode == 1 ? 108 : 36);
				break;
			}
		}
	}

	/**
	 * Checks up to six views with a screen-position lookup each. onTouchEvent calls it for every
	 * pointer on each move, and null means the point is on no button.
	 */
	private View findTargetAt(float x, float y) {
		for (int i = 0; i < touchTargets.size(); i++)
			if (isPointInView((View) touchTargets.get(i), x, y))
				return (View) touchTargets.get(i);
		return null;
	}

	/**
	 * Edges are inclusive and the bounds come from the screen position, so x and y must be in the
	 * same screen space. A null view never matches.
	 */
	private static boolean isPointInView(View view, float x, float y) {
		if (view != null) {
			int location[] = new int[2];
			view.getLocationOnScreen(location);

			// Example: a view at screen (100, 200) sized 50 by 40 matches x from 100 to 150 and y
			// from 200 to 240, so x 150 still hits.
			if (x >= location[0] && x <= location[0] + view.getWidth()
					&& y >= location[1] && y <= location[1] + view.getHeight())
				return true;
		}
		return false;
	}

	/**
	 * Two back presses within 2000 ms exit. A first press, or one more than 2000 ms after the last
	 * toast, shows the toast and restarts the window. For example, t=0 shows the toast, t=1500
	 * exits and t=2500 shows the toast again.
	 */
	public final void handleBackKey(int keyCode) {
		// Other key codes do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(getActivity(), "再按一次退出游戏", Toast.LENGTH_SHORT)
						.show();
			} else {
				// With no connection, the second press just finishes the activity and sends
				// nothing.
				if (MyJniManager.getInstance().isConnected()) {
					DeviceInfo2 curInfo = MyJniManager.getInstance()
							.getCurInfo();
					MyJniManager.getInstance().sendExitGame(curInfo.getIp(),
							curInfo.getPort(), 3, "1");
					// A switch value of 1 shows the dialog instead of finishing; any other value
					// finishes.
					if (SwitchInfo.getInstance().getExitGameSwitch() == 1) {
						// The dialog is created once and reused on later exits.
						if (exitDialog == null) {
							// Built with the game id read from the intent in initViews.
							exitDialog = new GameDownloadDialog(getActivity(),
									null, gameId, false);
						}
						exitDialog.show();
					} else {
						getActivity().finish();
					}
				} else {
					getActivity().finish();
				}

			}
		}
	}

	@Override
	public final void onLayoutChanged(int arg1, int arg2, float arg3, float arg4) {
		// arg1 == 2 sends nothing. Otherwise arg1 is passed through as the type.
		if (arg1 != 2) {
			// Example: arg1 0 with arg2 4 in layoutMode 1 sends type 0, code 22; in any other mode
			// the same report sends code 37.
			switch (arg2) {

			case 2:
				sendSimulatorKey(arg1, layoutMode == 1 ? 19 : 48);
				break;

			case 3:
				sendSimulatorKey(arg1, layoutMode == 1 ? -8 : -9);
				break;

			case 4:
				sendSimulatorKey(arg1, layoutMode == 1 ? 22 : 37);
				break;

			case 5:
				sendSimulatorKey(arg1, layoutMode == 1 ? -6 : -7);
				break;

			case 6:
				sendSimulatorKey(arg1, layoutMode == 1 ? 20 : 53);
				break;

			case 7:
				sendSimulatorKey(arg1, layoutMode == 1 ? -4 : -5);
				break;

			case 0:
				sendSimulatorKey(arg1, layoutMode == 1 ? 21 : 49);
				break;

			case 1:
				sendSimulatorKey(arg1, layoutMode == 1 ? -2 : -3);
				break;

			// arg2 outside 0 to 7 sends code 0.
			default:
				sendSimulatorKey(arg1, 0);
				break;
			}
		}
	}

	/**
	 * Option one gates sound and option two gates vibration in handleTouchState. Other numbers are
	 * ignored.
	 */
	public final void setOptionEnabled(int optionNumber, boolean enabled) {
		// The two checks are independent, so one call changes at most one flag.
		if (optionNumber == 1) {
			if (enabled) {
				optionOneEnabled = true;
			} else {
				optionOneEnabled = false;
			}
		}
		if (optionNumber == 2) {
			if (enabled) {
				optionTwoEnabled = true;
			} else {
				optionTwoEnabled = false;
			}
		}
	}

	/**
	 * Public and not an override, so touches only reach this method if the host forwards them.
	 */
	public final void onTouchEvent(MotionEvent motionEvent) {
		// getActionMasked strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
		// finger caused them.
		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			final int pointerCount2 = motionEvent.getPointerCount();
			// MOVE carries every pointer still down, so each one is checked against the rocker and
			// the buttons on every move.
			for (int i = 0; i < pointerCount2; ++i) {
				// An id stays fixed for a finger's whole gesture, while indexes shift as fingers
				// lift, so the tags store ids.
				int pointerID = MotionEventCompat.getPointerId(motionEvent, i);
				float x = motionEvent.getX(i);
				float y = motionEvent.getY(i);

				// The rocker follows its pointer once pressed; otherwise any pointer that enters
				// the base presses it.
				if (rockerController.isPressed()) {
					// While the rocker is pressed, onMove gets the id of every moving pointer;
					// matching it is left to RadialPad.
					rockerController.onMove(pointerID, x, y);
				} else if (isPointInView(rockerController.getBase(), x, y)) {
					rockerController.press(pointerID, x, y);
				}

				View button = findTargetAt(x, y);
				if (button != null) {
					int id = pointerID;
					int buttonPointerId = ((Integer) button.getTag())
							.intValue();

					// A pointer that slides onto another button first releases whatever it held.
					// It takes the new button only if that button is free, so a button held by
					// another finger is never taken over.
					if (buttonPointerId != id) {
						for (int j = 0; j < touchTargets.size(); j++) {
							View b = (View) touchTargets.get(j);
							if (((Integer) b.getTag()).intValue() == id) {
								b.setTag(Integer.valueOf(-1));
								b.setPressed(false);
								handleTouchState(b, 1);
							}
						}
						// Example: finger 1 slides from A (tag 1) onto B (tag -1). A goes back to
						// -1 with a release, then B takes tag 1 with a press. If B carries tag 0,
						// A is still released and finger 1 holds nothing until it reaches a free
						// button.
						if (buttonPointerId == -1) {
							button.setTag(Integer.valueOf(id));
							button.setPressed(true);
							handleTouchState(button, 0);
						}
					}

				} else {
					// A finger over no button releases whatever it held, so sliding off a button
					// lets it go.
					for (int k = 0; k < touchTargets.size(); k++) {
						View b = (View) touchTargets.get(k);
						int bId = ((Integer) b.getTag()).intValue();

						if (pointerID == bId) {
							b.setTag(Integer.valueOf(-1));
							b.setPressed(false);
							handleTouchState(b, 1);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// getActionIndex gives the index of the finger that just went down, and x and y are
			// read at that index.
			int pIndex = MotionEventCompat.getActionIndex(motionEvent);
			int pId = MotionEventCompat.getPointerId(motionEvent, pIndex);
			float x = motionEvent.getX(pIndex);
			float y = motionEvent.getY(pIndex);

			// A later finger can take the rocker only while no one holds it.
			if (isPointInView(rockerController.getBase(), x, y)
					&& !rockerController.isPressed()) {
				rockerController.press(pId, x, y);
			}

			View button = findTargetAt(x, y);
			if (button != null) {
				int buttonPointerId = ((Integer) button.getTag()).intValue();
				// A button already held by another finger is left as is.
				if (buttonPointerId != pId && !button.isPressed()) {
					button.setPressed(true);
					button.setTag(Integer.valueOf(pId));
					handleTouchState(button, 0);
				}

			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			int pointerID = MotionEventCompat.getPointerId(motionEvent,
					MotionEventCompat.getActionIndex(motionEvent));

			// release gets the lifted pointer id whenever the rocker is pressed; matching the id
			// is left to RadialPad.
			if (rockerController.isPressed()) {
				rockerController.release(pointerID);
			}

			// Releases every button tagged with the lifted id, normally at most one.
			for (int k = 0; k < touchTargets.size(); k++) {
				View b = (View) touchTargets.get(k);
				int id = ((Integer) b.getTag()).intValue();

				if (id == pointerID) {
					b.setPressed(false);
					b.setTag(Integer.valueOf(-1));
					handleTouchState(b, 1);
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// First finger down. getX() with no index reads pointer 0, and the tag is set without
			// a free check since no other pointer exists.
			int pointerIndex0 = MotionEventCompat.getActionIndex(motionEvent);
			int pointerId0 = MotionEventCompat.getPointerId(motionEvent,
					pointerIndex0);
			float x0 = motionEvent.getX();
			float y0 = motionEvent.getY();

			if (isPointInView(rockerController.getBase(), x0, y0)) {
				rockerController.press(pointerId0, x0, y0);
			}

			View button0 = findTargetAt(x0, y0);
			if (button0 != null) {
				button0.setTag(Integer.valueOf(pointerId0));
				button0.setPressed(true);
				handleTouchState(button0, 0);
			}

			break;
		// UP carries only the last finger; a cancel carries every finger still down, and each
		// lets go.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Each pointer in the event gets the rocker release and a button sweep, so every
			// button held by one of those pointers ends free with a release key.
			for (int p = 0; p < motionEvent.getPointerCount(); p++) {
				int id1 = MotionEventCompat.getPointerId(motionEvent, p);

				if (rockerController.isPressed()) {
					rockerController.release(id1);
				}

				for (int k = 0; k < touchTargets.size(); k++) {
					View b = (View) touchTargets.get(k);
					int id = ((Integer) b.getTag()).intValue();

					if (id == id1) {
						b.setTag(Integer.valueOf(-1));
						b.setPressed(false);
						handleTouchState(b, 1);
					}
				}
			}

			break;
		}
	}

	@Override
	public final void onClick(View view) {
		// The cast to PlayJieJiActivity means the menu button works only in that host; any other
		// activity throws ClassCastException on the click.
		switch (view.getId()) {
		case R.id.button_start:// Menu
			((PlayJieJiActivity) this.getActivity()).openMenu();
			break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater arg1, ViewGroup arg2,
			Bundle arg3) {
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_game_controls, null);
		// Must exist before initViews, which adds the buttons to it.
		touchTargets = new ArrayList();
		// initViews runs on each onCreateView, so a recreated view gets a new list and fresh -1
		// tags. The option flags keep earlier values unless the settings switch them on.
		initViews();
		return rootView;
	}
}
