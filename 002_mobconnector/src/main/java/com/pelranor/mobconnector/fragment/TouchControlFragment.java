/*
 * Turns touches on an overlay of image buttons and joysticks into input for a remote device
 * through MyJniManager. Buttons of depth 2 send key presses and releases, and other touches are
 * tracked as pointers and sent as whole multi-touch frames. Each button view and joystick keeps in
 * its tag the id of the pointer holding it, or -1 when free, and handleTouchEvent keeps these
 * tags, the pressed states and the pointers list in step. updatePointer edits that list and calls
 * sendPointers, which sorts it by id and sends every tracked pointer. bind must run before
 * onCreateView, which loads the session, computes the scale and builds the controls.
 */
package com.pelranor.mobconnector.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.ControlItem;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.Pointer;
import com.pelranor.mobconnector.bean.ViewInfo;
import com.pelranor.mobconnector.listener.LayoutListener;
import com.pelranor.mobconnector.util.FeedbackManager;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.SettingsPrefs;
import com.pelranor.mobconnector.view.JoystickView;
import com.pelranor.mobconnector.view.SerializableImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class TouchControlFragment extends Fragment implements LayoutListener {
	private GameInfo gameInfo;
	private DeviceInfo2 session;

	/**
	 * ViewInfo entries of the placed buttons, kept in the order addButtons added them;
	 * findButtonAt returns the first one hit.
	 */
	private List buttons;
	/**
	 * Pointer objects currently tracked, at most one per id; sendPointers reorders this list by
	 * id.
	 */
	private List pointers;
	/**
	 * JoystickView controls; this stays null when the game has no joystick list.
	 */
	private List joysticks;
	private View rootView;
	private RelativeLayout container;
	/**
	 * Factors from display pixels to the device screen size, set in onCreateView. For example,
	 * 1280 device pixels over a 1920-wide display gives about 0.667, so x 960 becomes 640.
	 */
	private float scaleX;
	private float scaleY;
	private String title = "Play mode";
	/**
	 * Screen size from ScreenUtil, read only by onLayoutChanged to convert coordinates.
	 */
	private float screenWidth;
	private float screenHeight;
	private boolean gameMode;
	/**
	 * Device screen size from the session, replaced by 1280 by 720 when it reports zero.
	 */
	private int gameWidth;
	private int gameHeight;
	/**
	 * Display size, swapped when needed so the width is the larger side.
	 */
	private int displayWidth;
	private int displayHeight;
	private Pointer pointerBuffer[];
	/**
	 * Feedback flags, set by setOption and switched on in onCreateView when the settings ask for
	 * them.
	 */
	private boolean vibrateEnabled = false;
	private boolean soundEnabled = false;

	/**
	 * Option 1 sets sound and option 2 sets vibration; any other value changes nothing.
	 */
	public void setOption(int option, boolean enabled) {
		if (option == 1)
			if (enabled)
				soundEnabled = true;
			else
				soundEnabled = false;
		if (option == 2)
			if (enabled)
				vibrateEnabled = true;
			else
				vibrateEnabled = false;
	}

	public void handleTouchEvent(MotionEvent motionevent) {
		// This is the id of the pointer that caused the action; ACTION_MOVE instead walks every
		// pointer in the event.
		int pointerId = MotionEventCompat.getPointerId(motionevent,
				MotionEventCompat.getActionIndex(motionevent));
		Pointer pointer;
		switch (motionevent.getActionMasked()) {
		default:
			break;

		case 0: // ACTION_DOWN
			// A first touch on a button presses it and tags it with the pointer id, and the
			// pointer is placed at the button's position rather than at the touch.
			ViewInfo viewinfo = findButtonAt(motionevent.getX(),
					motionevent.getY());
			if (viewinfo != null) {
				viewinfo.getView().setPressed(true);
				viewinfo.getView().setTag(Integer.valueOf(pointerId));
				pointer = new Pointer(pointerId, viewinfo.getPosX(), viewinfo.getPosY());
				// A depth 2 button sends only a key press (state 0, with the button text parsed as
				// an integer) and leaves the switch without tracking a pointer.
				if (viewinfo.getDepth() == 2) {
					if (vibrateEnabled)
						FeedbackManager.getInstance().vibrate();
					if (soundEnabled)
						FeedbackManager.getInstance().playSound();
					MyJniManager.getInstance().keyEvent(session.getDeviceAddress(),
							session.getDevicePort(), 0,
							Integer.parseInt(viewinfo.getText()), 0);
					break;
				}
			} else {
				// Away from the buttons, the touch is scaled to device coordinates, and every
				// joystick whose bounds contain it is pressed and claimed by this pointer.
				pointer = new Pointer(pointerId, motionevent.getX() * scaleX,
						motionevent.getY() * scaleY);
				for (int k = 0; k < joysticks.size(); k++) {
					JoystickView joystickview = (JoystickView) joysticks.get(k);
					if (isPointInView(joystickview, motionevent.getX(),
							motionevent.getY())) {
						joystickview.setPressed(true);
						joystickview.setTag(Integer.valueOf(pointerId));
						joystickview.moveBall(motionevent);
					}
				}

			}
			// For a first touch, getAction is the plain down value because that pointer has index
			// 0.
			updatePointer(1, motionevent.getAction(), pointer);
			break;

		case 2: // ACTION_MOVE
			int pointerCount = MotionEventCompat.getPointerCount(motionevent);
			// Each pointer in a move is handled on its own, by its index in the event.
			for (int index = 0; index < pointerCount; index++) {
				int movePointerId = MotionEventCompat.getPointerId(motionevent, index);
				float moveX = MotionEventCompat.getX(motionevent, index);
				float moveY = MotionEventCompat.getY(motionevent, index);
				ViewInfo touchedButton = findButtonAt(moveX, moveY);
				if (touchedButton != null) {
					// ownerId is the id of the pointer holding the button under this finger, or -1
					// if the button is free.
					int ownerId = ((Integer) touchedButton.getView().getTag())
							.intValue();
					int action;
					// The finger slid onto a button it does not own, so any other button it still
					// holds is released first.
					if (ownerId != movePointerId) {
						ViewInfo previousButton = findButtonByTag(movePointerId);
						if (previousButton != null) { // previous button of this pointer is still pressed
							previousButton.getView().setTag(Integer.valueOf(-1));
							previousButton.getView().setPressed(false);
							// The pointer id is multiplied into the upper byte and 6 (pointer up)
							// goes below it, so id 2 gives 518; with only one tracked pointer the
							// plain value 1 is sent instead.
							action = movePointerId * 256;
							if (pointers.size() == 1)
								action = 1;
							else
								action += 6;
							// The release frame uses 0,0 for this pointer, and then the pointer is
							// dropped from the list.
							updatePointer(3, action, new Pointer(movePointerId, 0.0F, 0.0F));
							if (previousButton.getDepth() == 2) {
								if (vibrateEnabled)
									FeedbackManager.getInstance().vibrate();
								if (soundEnabled)
									FeedbackManager.getInstance().playSound();
								MyJniManager.getInstance().keyEvent(
										session.getDeviceAddress(),
										session.getDevicePort(),
										1,
										Integer.parseInt(previousButton.getText()),
										0);
							}
						}
					}
					// A free button is claimed by this finger, with 5 (pointer down) combined with
					// the id as above. A button owned by another finger, or already by this one,
					// is left as it is.
					if (ownerId == -1) {
						touchedButton.getView().setPressed(true);
						touchedButton.getView().setTag(Integer.valueOf(movePointerId));
						action = movePointerId * 256;
						if (pointers.size() == 1)
							action = 1;
						else
							action += 5;
						// The pointer is added at the button position if its id is new, and a
						// depth 2 button also sends a key press.
						updatePointer(1, action, new Pointer(movePointerId,
								touchedButton.getPosX(), touchedButton.getPosY()));
						if (touchedButton.getDepth() == 2) {
							if (vibrateEnabled)
								FeedbackManager.getInstance().vibrate();
							if (soundEnabled)
								FeedbackManager.getInstance().playSound();
							MyJniManager.getInstance().keyEvent(
									session.getDeviceAddress(),
									session.getDevicePort(),
									0,
									Integer.parseInt(touchedButton.getText()), 0);
						}
					}
				} else {
					// Not over any button: a button still tagged with this finger has been left,
					// so it is released, with a key release for depth 2.
					ViewInfo heldButton = findButtonByTag(movePointerId);
					if (heldButton != null) { // previous button of this pointer is still pressed
						heldButton.getView().setTag(Integer.valueOf(-1));
						heldButton.getView().setPressed(false);
						int releaseAction = movePointerId * 256;
						if (pointers.size() == 1)
							releaseAction = 1;
						else
							releaseAction += 6;
						updatePointer(3, releaseAction, new Pointer(movePointerId,
								heldButton.getPosX(), heldButton.getPosY()));
						if (heldButton.getDepth() == 2) {
							if (vibrateEnabled)
								FeedbackManager.getInstance().vibrate();
							if (soundEnabled)
								FeedbackManager.getInstance().playSound();
							MyJniManager.getInstance().keyEvent(session.getDeviceAddress(),
									session.getDevicePort(), 1,
									Integer.parseInt(heldButton.getText()), 0);
						}
					} else {
						// A finger holding no button drives joysticks. A joystick it already holds
						// follows this pointer index, and any other joystick under it is taken
						// over and tagged with its id.
						float scaledX = moveX * scaleX;
						float scaledY = moveY * scaleY;
						for (int k = 0; k < joysticks.size(); k++) {
							JoystickView moveJoystick = (JoystickView) joysticks
									.get(k);
							if (((Integer) moveJoystick.getTag()).intValue() == movePointerId
									&& moveJoystick.isPressed())
								moveJoystick.moveBallByPointer(motionevent, index);
							else if (isPointInView(moveJoystick, moveX, moveY)) {
								moveJoystick.moveBall(motionevent);
								moveJoystick.setTag(Integer.valueOf(movePointerId));
								moveJoystick.setPressed(true);
							}
						}

						// Only a pointer already in the list is moved, but an untracked id still
						// causes a frame of the current list to be sent.
						updatePointer(2, motionevent.getAction(), new Pointer(
								movePointerId, scaledX, scaledY));
					}
				}
			}
			break;

		case 5: // ACTION_POINTER_DOWN
			// The new pointer's own index is used, since a pointer-down event carries several
			// pointers.
			int downIndex = MotionEventCompat.getActionIndex(motionevent);
			int downPointerId = MotionEventCompat
					.getPointerId(motionevent, downIndex);
			float downX = motionevent.getX(downIndex);
			float downY = motionevent.getY(downIndex);
			ViewInfo downButton;
			View downView;
			int downAction;
			if ((downButton = findButtonAt(downX, downY)) != null) {
				downView = downButton.getView();
				// The button is claimed only when it is not pressed and not already tagged with
				// this id, so a finger cannot take a button that another finger holds.
				if (!downView.isPressed()
						&& ((Integer) downView.getTag()).intValue() != downPointerId) {
					downView.setTag(Integer.valueOf(downPointerId));
					downView.setPressed(true);
					Pointer downPointer = new Pointer(downPointerId, downButton.getPosX(),
							downButton.getPosY());
					// Depth 1 adds a pointer at the button position; any other depth sends a key
					// press instead.
					if (downButton.getDepth() == 1) {
						downAction = motionevent.getAction();
						updatePointer(1, downAction, downPointer);
					} else {
						if (vibrateEnabled)
							FeedbackManager.getInstance().vibrate();
						if (soundEnabled)
							FeedbackManager.getInstance().playSound();
						MyJniManager.getInstance().keyEvent(session.getDeviceAddress(),
								session.getDevicePort(), 0,
								Integer.parseInt(downButton.getText()), 0);
					}
				}
			} else {
				float scaledDownX = downX * scaleX;
				float scaledDownY = downY * scaleY;
				// Only the first free joystick under the touch is claimed, and the pointer is
				// added at its scaled position whether or not a joystick was found.
				for (int k = 0; k < joysticks.size(); k++) {
					JoystickView downJoystick = (JoystickView) joysticks
							.get(k);
					if (isPointInView(downJoystick, downX, downY)
							&& ((Integer) downJoystick.getTag()).intValue() != downPointerId
							&& !downJoystick.isPressed()) {
						downJoystick.setPressed(true);
						downJoystick.setTag(Integer.valueOf(downPointerId));
						downJoystick.moveBall(motionevent);
						break;
					}
				}

				downAction = motionevent.getAction();
				updatePointer(1, downAction, new Pointer(downPointerId, scaledDownX, scaledDownY));
			}
			break;

		// The last finger was lifted, or the gesture was cancelled. Every pressed button is
		// released and all joysticks are reset, whichever pointer owned them.
		case 3: // ACTION_CANCEL
		case 1: // ACTION_UP
			ViewInfo upButton;
			JoystickView upJoystick;
			// Every button is checked: pressed ones are freed, and depth 2 ones also send a key
			// release.
			Iterator iterator = buttons.iterator();
			do {
				if (!iterator.hasNext())
					break;
				upButton = (ViewInfo) iterator.next();
				if (!upButton.getView().isPressed())
					continue;
				upButton.getView().setPressed(false);
				upButton.getView().setTag(Integer.valueOf(-1));
				if (upButton.getDepth() != 2)
					continue;
				if (vibrateEnabled)
					FeedbackManager.getInstance().vibrate();
				if (soundEnabled)
					FeedbackManager.getInstance().playSound();
				MyJniManager.getInstance().keyEvent(
						session.getDeviceAddress(),
						session.getDevicePort(),
						1,
						Integer.parseInt(upButton.getText()), 0);
			} while (true);
			for (int k = 0; k < joysticks.size(); k++) {
				upJoystick = (JoystickView) joysticks.get(k);
				upJoystick.resetBall();
				upJoystick.setTag(Integer.valueOf(-1));
				upJoystick.setPressed(false);
			}

			// If this id was not tracked, updatePointer sends nothing, but the list is still
			// cleared below.
			Pointer upPointer = new Pointer(pointerId, 0.0F, 0.0F);
			int upAction = motionevent.getAction();
			updatePointer(3, upAction, upPointer);
			// A cancel ends the other fingers too, so none of them stays tracked.
			pointers.clear();
			break;

		case 6: // ACTION_POINTER_UP
			// Frees the buttons held by the lifted pointer; the scan stops after the first depth 2
			// button, once it has sent its key release.
			for (int k = 0; k < buttons.size(); k++) {
				ViewInfo releasedButton = (ViewInfo) buttons.get(k);
				View releasedView = releasedButton.getView();
				if (((Integer) releasedView.getTag()).intValue() == pointerId
						&& releasedView.isPressed()) {
					releasedView.setTag(Integer.valueOf(-1));
					releasedView.setPressed(false);
					if (releasedButton.getDepth() == 2) {
						if (vibrateEnabled)
							FeedbackManager.getInstance().vibrate();
						if (soundEnabled)
							FeedbackManager.getInstance().playSound();
						MyJniManager.getInstance().keyEvent(
								session.getDeviceAddress(),
								session.getDevicePort(),
								1,
								Integer.parseInt(releasedButton.getText()), 0);
						break;
					}
				}
			}

			// Every joystick held by this pointer snaps back and becomes free.
			for (int k = 0; k < joysticks.size(); k++) {
				JoystickView releasedJoystick = (JoystickView) joysticks.get(k);
				if (((Integer) releasedJoystick.getTag()).intValue() == pointerId
						&& releasedJoystick.isPressed()) {
					releasedJoystick.resetBall();
					releasedJoystick.setTag(Integer.valueOf(-1));
					releasedJoystick.setPressed(false);
				}
			}

			pointer = new Pointer(pointerId, 0.0F, 0.0F);
			// The raw getAction value, with its packed pointer index, is forwarded unchanged.
			int pointerUpAction = motionevent.getAction();
			updatePointer(3, pointerUpAction, pointer);
			break;
		}
	}

	/**
	 * Returns the first button whose tag equals the given pointer id, or null if there is none.
	 */
	private ViewInfo findButtonByTag(int tag) {
		ViewInfo viewinfo;
		for (Iterator iterator = buttons.iterator(); iterator.hasNext();)
            if (((Integer)(viewinfo = (ViewInfo)iterator.next()).getView().getTag()).intValue() == tag)
                return viewinfo;

        return null;
	}

	/**
	 * Returns the first button in list order whose bounds contain the point, so where buttons
	 * overlap, the earlier one wins.
	 */
	private ViewInfo findButtonAt(float x, float y) {
		for (int i = 0; i < buttons.size(); i++) {
			View view = ((ViewInfo) buttons.get(i)).getView();
			if (isPointInView(view, x, y))
				return (ViewInfo) buttons.get(i);
		}

		return null;
	}

	/**
	 * Bounds come from the view's position on screen and its size, inclusive on every edge: a view
	 * at 100 with width 50 matches x from 100 to 150. A null view never matches.
	 */
	private static boolean isPointInView(View view, float x, float y) {
		if (view != null) {
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			if (x >= (float) location[0] && x <= (float) (location[0] + view.getWidth())
					&& y >= (float) location[1]
					&& y <= (float) (location[1] + view.getHeight()))
				return true;
		}
		return false;
	}

	/**
	 * A null list leaves joysticks as it is. Each joystick is attached to the container before
	 * init and starts free with tag -1.
	 */
	private void addJoysticks(List list) {
		if (list == null)
			return;
		if (joysticks == null)
			joysticks = new ArrayList();
		JoystickView joystickview;
		for (Iterator iterator = list.iterator(); iterator.hasNext(); joysticks
				.add(joystickview)) {
			ControlItem controlitem = (ControlItem) iterator.next();
			JoystickView newJoystick = new JoystickView(getActivity());
			container.addView(newJoystick);
			newJoystick.init(getActivity(), container, displayWidth,
					displayHeight, controlitem, session);
			newJoystick.setTag(Integer.valueOf(-1));
			joystickview = newJoystick;
		}

	}

	/**
	 * Builds one image button per ViewInfo, and a null list adds nothing; the buttons list must
	 * already exist, which onCreateView ensures.
	 */
	private void addButtons(List list) {
		if (list == null)
			list = new ArrayList();
		ViewInfo viewinfo;
		for (Iterator iterator = list.iterator(); iterator.hasNext(); buttons
				.add(viewinfo)) {
			viewinfo = (ViewInfo) iterator.next();
			// Fits the ViewInfo to this screen before its size and centre are read for layout.
			viewinfo.scaleToBounds(
					ScreenUtil.getWidthScale1300(getActivity()),
					ScreenUtil.getHeightScale768(getActivity()), gameInfo);
			SerializableImageButton serializableimagebutton = new SerializableImageButton(
					getActivity());
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					viewinfo.getBitmapWidth(), viewinfo.getBitmapHeight());
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// getWidth and getHeight serve as the centre here, and half the bitmap is subtracted:
			// a centre of 200 with an 80-pixel bitmap gives a margin of 160.
			layoutparams.leftMargin = viewinfo.getWidth()
					- viewinfo.getBitmapWidth() / 2;
			layoutparams.topMargin = viewinfo.getHeight()
					- viewinfo.getBitmapHeight() / 2;
			serializableimagebutton.setLayoutParams(layoutparams);

			String gameId = String.valueOf(gameInfo.getGameId());
			String btnId = String.valueOf(viewinfo.getIndex());
			// The released-state image is looked for as .jpg first, then as .png.
			File fileUp = FileUtils2.getGameImageDir(gameId);
			File imgUp = new File(fileUp, btnId + "_up.jpg");
			if (!imgUp.exists()) {
				imgUp = new File(fileUp, btnId + "_up.png");
				if (!imgUp.exists()) {
					imgUp = null;
				}
			}
			File imgDown = FileUtils2.getPressedImageFile(
					String.valueOf(gameInfo.getGameId()),
					String.valueOf(viewinfo.getIndex()));
			// Without both images, the button keeps its default background.
			if (imgUp != null && imgDown != null) {
				Drawable upDrawable = Drawable
						.createFromPath(imgUp.getAbsolutePath());
				Drawable focusedDrawable = Drawable
						.createFromPath(imgDown.getAbsolutePath());
				Drawable pressDrawable = Drawable
						.createFromPath(imgDown.getAbsolutePath());
				StateListDrawable stateListDrawable = new StateListDrawable();
				// pressed and enabled+focused show the down image, the other states the up image
				int[][] state = new int[][] { new int[] {
						android.R.attr.state_pressed,
						android.R.attr.state_enabled }, new int[] {
						android.R.attr.state_enabled,
						android.R.attr.state_focused }, new int[] { android.R.attr.state_enabled }, 
						new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused },
						new int[] { android.R.attr.state_window_focused}, new int[] {} };
				// StateListDrawable shows the first added entry whose states all match, so the
				// order of these calls decides the image; the empty set added last matches every
				// state.
				stateListDrawable.addState(state[0], pressDrawable);
				stateListDrawable.addState(state[3], upDrawable);
				stateListDrawable.addState(state[1], focusedDrawable);
				stateListDrawable.addState(state[4], upDrawable);
				stateListDrawable.addState(state[2], upDrawable);
				stateListDrawable.addState(state[5], upDrawable);
				// 设置图像背景
				serializableimagebutton
						.setBackgroundDrawable(stateListDrawable);
			}

			// The button starts free, and the tag must hold an Integer because the touch code
			// casts it.
			serializableimagebutton.setTag(Integer.valueOf(-1));
			viewinfo.setView(serializableimagebutton);
			container.addView(serializableimagebutton);
			// This runs after the margins were computed, so the layout keeps the earlier scaling.
			viewinfo.scaleToScreen(gameWidth, gameHeight);
		}
	}

	/**
	 * Event 1 adds the pointer if its id is new. Event 2 replaces an existing entry and ignores
	 * unknown ids. Event 3 sends first and then removes, so the last frame still contains the
	 * lifting pointer. action is passed on to sendPointers unchanged.
	 */
	private void updatePointer(int event, int action, Pointer pp) {
		// A null pointer is ignored, and the list is created on demand.
		if (pp == null)
			return;
		if (pointers == null)
			pointers = new ArrayList();
		if (event == 1) {
			int addIndex = findPointerIndex(pp.id);
			if (addIndex == -1)
				pointers.add(pp);
			// Feedback fires on every event 1, even when the id was already tracked.
			if (vibrateEnabled)
				FeedbackManager.getInstance().vibrate();
			if (soundEnabled)
				FeedbackManager.getInstance().playSound();
			sendPointers(action);
			return;
		}
		if (event == 2) {
			int moveIndex = findPointerIndex(pp.id);
			if (moveIndex != -1)
				pointers.set(moveIndex, pp);
			sendPointers(action);
			return;
		}
		if (event == 3) {
			int upIndex = findPointerIndex(pp.id);
			if (upIndex == -1)
				return;
			sendPointers(action);
			int removeIndex = findPointerIndex(pp.id);
			if (removeIndex >= 0) {
				pointers.remove(findPointerIndex(pp.id));
				return;
			}
		}
	}

	/**
	 * Linear search by id that returns the first match, or -1 when the id is absent.
	 */
	private int findPointerIndex(int id) {
		int index = 0;
		do {
			if (index >= pointers.size())
				break;
			Pointer pointer = (Pointer) pointers.get(index);
			if (pointer.id == id)
				return index;
			index++;
		} while (true);
		return -1;
	}

	private void sendPointers(int action) {
		// Nothing is sent while no pointer is tracked.
		if (pointers == null || pointers.size() == 0)
			return;
		// Sorting reorders the stored list as well, so frames always go out in ascending id order.
		Collections.sort(pointers, new PointerIdComparator(this));
		Pointer pointerArray[] = new Pointer[pointers.size()];
		for (int index = 0; index < pointers.size(); index++) {
			// Id and coordinates are copied into new objects, so the sent array does not hold the
			// stored Pointer instances.
			pointerArray[index] = new Pointer();
			pointerArray[index].id = ((Pointer) pointers.get(index)).id;
			pointerArray[index].x = ((Pointer) pointers.get(index)).x;
			pointerArray[index].y = ((Pointer) pointers.get(index)).y;
		}

		MyJniManager
				.getInstance()
				.sendMutiEvent(session.getDeviceAddress(), session.getDevicePort(), session.getTouchMode(),
						action, pointers.size(), pointerArray);
	}

	@Override
	public void onLayoutChanged(int action, int index, float x, float y) {
		// Maps layout actions 0, 1 and 2 to 0, 3 and 1; other values pass through unchanged.
		switch (action) {
		default:
			break;

		case 0:
			action = 0;
			break;

		case 1:
			action = 3;
			break;

		case 2:
			action = 1;
			break;
		}
		// Only a session with mouse support gets an event. x and y are scaled from the local
		// screen to the device screen, then shifted so the centre is 0,0: with a 1280 by 720
		// screen and a 1920 by 1080 device, 640,360 becomes 960,540 and then 0,0.
		if (session.isMouseSupported()) {
			int width = session.getScreenWidth();
			int height = session.getScreenHeight();
			int targetX = (int) ((1.0F * (float) width) / screenWidth * x);
			int targetY = (int) ((1.0F * (float) height) / screenHeight * y);
			targetX -= width / 2;
			targetY -= height / 2;
			MyJniManager.getInstance().mouseEvent(session.getDeviceAddress(),
					session.getDevicePort(), action, targetX, targetY, 1);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the images of joystick ball views and button views before the fragment goes
		// away.
		if (joysticks != null) {
			for (Iterator iterator1 = joysticks.iterator(); iterator1.hasNext(); recycleView(((JoystickView) iterator1
					.next()).getBallView()))
				;
		}
		if (buttons != null) {
			ViewInfo viewinfo;
			for (Iterator iterator = buttons.iterator(); iterator.hasNext(); recycleView(viewinfo
					.getView()))
				viewinfo = (ViewInfo) iterator.next();
		}

		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private static void recycleView(View view) {
		if (view != null) {
			if (view instanceof ImageView) {
				ImageView imageview = (ImageView) view;
				Drawable drawable = imageview.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (!bitmap.isRecycled())
						bitmap.recycle();
				}
				if (drawable != null)
					drawable.setCallback(null);
				imageview.setImageDrawable(null);
			}
			Drawable background = view.getBackground();
			if (background != null)
				background.setCallback(null);
			view.setBackgroundDrawable(null);
		}
	}

	/**
	 * Must be called before onCreateView. gameMode chooses which MyJniManager session onCreateView
	 * loads, and that session replaces the one passed here.
	 */
	public void bind(DeviceInfo2 deviceinfo2, GameInfo gameinfo, boolean gameMode) {
		session = deviceinfo2;
		gameInfo = gameinfo;
		this.gameMode = gameMode;
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		rootView = layoutinflater.inflate(R.layout.keyboard, viewgroup, false);
		container = (RelativeLayout) rootView.findViewById(R.id.root_layout);
		// pointers and buttons are created before the null check, so both lists exist even when
		// the activity is closed early.
		pointers = new ArrayList();
		buttons = new ArrayList();
		if (gameMode)
			session = MyJniManager.getInstance().getCurGame();
		else
			session = MyJniManager.getInstance().getCurInfo();
		// A missing session or game info closes the activity and shows a short message, and no
		// controls are built.
		if (session == null || gameInfo == null) {
			getActivity().finish();
			Toast.makeText(getActivity(), "\u8FDE\u63A5\u5F02\u5E38", Toast.LENGTH_SHORT).show();
			pointerBuffer = new Pointer[10];
			return rootView;
		}
		gameWidth = session.getScreenWidth();
		gameHeight = session.getScreenHeight();
		if (gameWidth == 0)
			gameWidth = 1280;
		if (gameHeight == 0)
			gameHeight = 720;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		displayWidth = displaymetrics.widthPixels;
		displayHeight = displaymetrics.heightPixels;
		// Sizes are taken in landscape, whichever way the device is held.
		if (displayWidth < displayHeight) {
			int tmp = displayWidth;
			displayWidth = displayHeight;
			displayHeight = tmp;
		}
		scaleX = (gameWidth * 1.0F) / (float) displayWidth;
		scaleY = (gameHeight * 1.0F) / (float) displayHeight;
		screenWidth = ScreenUtil.getScreenSize(getActivity())[0];
		screenHeight = ScreenUtil.getScreenSize(getActivity())[1];
		addButtons(gameInfo.getButtons());
		addJoysticks(gameInfo.getRockers());
		// The settings can only switch feedback on here; setOption can turn it off later.
		if (SettingsPrefs.isShake(getActivity()))
			vibrateEnabled = true;
		if (SettingsPrefs.isVoice(getActivity()))
			soundEnabled = true;
		pointerBuffer = new Pointer[10];
		return rootView;
	}

}
