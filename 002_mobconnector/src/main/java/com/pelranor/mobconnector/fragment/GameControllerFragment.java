/*
 * Shows an on-screen game pad and turns its touches and the back key into commands sent through
 * MyJniManager to the currently selected device. onCreateView inflates the layout and creates
 * touchTargets, then initViews looks up and scales the controls, registers the hit-test targets,
 * builds the JoystickController with this fragment as its LayoutListener, and reads the feedback
 * settings. handleTouchEvent and handleKeyCode are public and nothing in this file calls them, so
 * the host must feed them events; the fragment itself only attaches listeners to select, start and
 * the menu button. handleTouchEvent stores in each target's tag which pointer holds it and reports
 * each press and release to sendButtonState, which maps the view id to one or two command codes
 * for sendKeyEvent; joystick motion returns through onLayoutChanged and goes out as pspMove.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.listener.LayoutListener;
import com.pelranor.mobconnector.util.FeedbackManager;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.SettingsPrefs;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;
import com.pelranor.mobconnector.view.GameDownloadDialog;
import com.pelranor.mobconnector.view.JoystickController;

import java.util.ArrayList;
import java.util.List;

public final class GameControllerFragment extends Fragment implements LayoutListener {
    private View rootView;
    private GameDownloadDialog exitDialog;
    private RelativeLayout joystickLayout;
    private ImageView joystickBackground, backgroundImage;
    private JoystickController joystick;
    private ImageButton leftShoulderButton, rightShoulderButton;
    /**
     * Package-private so SelectButtonTouchListener can set select's pressed state directly.
     */
    ImageButton select, start;
    private ImageView dpadUpLeft, dpadUp, dpadUpRight, dpadLeft, dpadCenter, dpadRight, dpadDownRight, dpadDown, dpadDownLeft;
    private DrawableCenterTextView triangleButton, squareButton, circleButton, crossButton;
    private Button menuButton;
    private Handler handler = new Handler();
    /**
     * Time in milliseconds of the last back press that showed the toast. It starts at 0, so the
     * first press always shows the toast rather than exiting.
     */
    private long lastBackPressTime;
    /**
     * Read from the activity's intent extra "gameid" in initViews and passed only to the exit
     * dialog.
     */
    private String gameId;
    /**
     * Raw list of the views that handleTouchEvent hit-tests, filled in initViews. Each entry's tag
     * is an Integer holding the id of the pointer that presses it, or -1.
     */
    private List touchTargets;
    /**
     * vibrateEnabled gates vibration and soundEnabled gates sound in sendButtonState. initViews
     * sets them from isShake and isVoice respectively.
     */
    public boolean vibrateEnabled = false;
    public boolean soundEnabled = false;
    /**
     * Center of joystickLayout in its parent's coordinates, computed in initViews as margin plus
     * half the size. For example, leftMargin 40 and width 300 give 190.
     */
    private float joystickCenterX;
    private float joystickCenterY;
    /**
     * Values from ScreenUtil, passed unchanged to every ViewScaler call in initViews.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public GameControllerFragment() {
    }

    /**
     * Returns the first entry of touchTargets, in list order, whose bounds contain the point.
     * Returns null when none does, including when the list is empty.
     */
    private View findViewAt(float rawX, float rawY) {
        for (int i = 0; i < this.touchTargets.size(); i++) {
            if (isPointInView((View) this.touchTargets.get(i), rawX, rawY)) {
                return (View) this.touchTargets.get(i);
            }
        }
        return null;
    }

    /**
     * Must run after rootView is inflated and touchTargets is created, which onCreateView does in
     * that order.
     */
    private void initViews() {
        this.gameId = getActivity().getIntent().getStringExtra("gameid");
        this.backgroundImage = (ImageView) this.rootView.findViewById(R.id.psp_bg);
        this.leftShoulderButton = (ImageButton) this.rootView.findViewById(R.id.psp_l);
        this.rightShoulderButton = (ImageButton) this.rootView.findViewById(R.id.psp_r);
        this.joystickBackground = (ImageView) this.rootView.findViewById(R.id.psp_quan);
        this.joystickLayout = (RelativeLayout) this.rootView.findViewById(R.id.psp_area);
        this.select = (ImageButton) this.rootView.findViewById(R.id.psp_select);
        this.start = (ImageButton) this.rootView.findViewById(R.id.psp_start);
        this.dpadUpLeft = (ImageView) this.rootView.findViewById(R.id.psp_fx1);
        this.dpadUp = (ImageView) this.rootView.findViewById(R.id.psp_fx2);
        this.dpadUpRight = (ImageView) this.rootView.findViewById(R.id.psp_fx3);
        this.dpadLeft = (ImageView) this.rootView.findViewById(R.id.psp_fx4);
        this.dpadCenter = (ImageView) this.rootView.findViewById(R.id.psp_fx5);
        this.dpadRight = (ImageView) this.rootView.findViewById(R.id.psp_fx6);
        this.dpadDownRight = (ImageView) this.rootView.findViewById(R.id.psp_fx7);
        this.dpadDown = (ImageView) this.rootView.findViewById(R.id.psp_fx8);
        this.dpadDownLeft = (ImageView) this.rootView.findViewById(R.id.psp_fx9);
        this.triangleButton = (DrawableCenterTextView) this.rootView.findViewById(R.id.psp_sanjiao);
        this.squareButton = (DrawableCenterTextView) this.rootView.findViewById(R.id.psp_fang);
        this.circleButton = (DrawableCenterTextView) this.rootView.findViewById(R.id.psp_yuan);
        this.crossButton = (DrawableCenterTextView) this.rootView.findViewById(R.id.psp_cha);
        this.menuButton = (Button) this.rootView.findViewById(R.id.psp_set);
        this.screenWidth = (float) ScreenUtil.getWidthByDesignHeight(getActivity());
        this.screenHeight = (float) ScreenUtil.getHeightByDesignWidth(getActivity());
        // Every control is scaled with the same pair of values. backgroundImage goes through
        // scaleSize instead of scaleLayout.
        ViewScaler.scaleLayout(this.leftShoulderButton, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.rightShoulderButton, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.joystickBackground, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.joystickLayout, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.select, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.start, this.screenWidth, this.screenHeight);
        ViewScaler.scaleSize(this.backgroundImage, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadUpLeft, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadUp, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadUpRight, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadLeft, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadCenter, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadRight, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadDownRight, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadDown, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.dpadDownLeft, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.triangleButton, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.squareButton, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.circleButton, this.screenWidth, this.screenHeight);
        ViewScaler.scaleLayout(this.crossButton, this.screenWidth, this.screenHeight);
        // Only these fourteen views are hit-tested. dpadCenter, select, start, the menu button and
        // the joystick views are never added, and select and start get their own touch listeners
        // below.
        this.touchTargets.add(this.crossButton);
        this.touchTargets.add(this.circleButton);
        this.touchTargets.add(this.squareButton);
        this.touchTargets.add(this.triangleButton);
        this.touchTargets.add(this.dpadUpLeft);
        this.touchTargets.add(this.dpadUp);
        this.touchTargets.add(this.dpadUpRight);
        this.touchTargets.add(this.dpadLeft);
        this.touchTargets.add(this.dpadRight);
        this.touchTargets.add(this.dpadDownRight);
        this.touchTargets.add(this.dpadDown);
        this.touchTargets.add(this.dpadDownLeft);
        this.touchTargets.add(this.leftShoulderButton);
        this.touchTargets.add(this.rightShoulderButton);
        this.select.setOnTouchListener(new SelectButtonTouchListener(this));
        this.start.setOnTouchListener(new ButtonTouchListener(this));
        // The joystick center is read only after joystickLayout has gone through
        // ViewScaler.scaleLayout, so it reflects whatever parameters that call leaves. The cast
        // assumes the parent layout supplies margin parameters.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.joystickLayout.getLayoutParams();
        this.joystickCenterX = ((float) lp.leftMargin) + (((float) this.joystickLayout.getLayoutParams().width) / 2.0f);
        this.joystickCenterY = ((float) lp.topMargin) + (((float) this.joystickLayout.getLayoutParams().height) / 2.0f);
        // Passing this as the listener routes the joystick's events back to onLayoutChanged.
        this.joystick = new JoystickController(getActivity(), this.joystickLayout, this.joystickBackground, this.joystickCenterX, this.joystickCenterY, this);
        // -1 marks a target that no pointer currently holds
        for (View v : (List<View>) this.touchTargets) {
            v.setTag(Integer.valueOf(-1));
        }
        this.menuButton.setOnClickListener(new PspExitListener(this));
        // The settings can only switch the flags on here. Both start false, and setOptionEnabled
        // can change them later.
        if (SettingsPrefs.isShake(getActivity())) {
            this.vibrateEnabled = true;
        }
        if (SettingsPrefs.isVoice(getActivity())) {
            this.soundEnabled = true;
        }
    }

    /**
     * Action 0 is a press and 1 a release. Feedback plays only on a press. Every command is sent
     * with the same action value, so pressing psp_fx1 sends (0,128) then (0,16), and releasing it
     * sends (1,128) then (1,16). Ids with no branch here, such as psp_fx5, send nothing.
     */
    private void sendButtonState(View view, int action) {
        if (action == 0) {
            if (this.vibrateEnabled) {
                FeedbackManager.getInstance().vibrate();
            }
            if (this.soundEnabled) {
                FeedbackManager.getInstance().playSound();
            }
        }
        // The two-command views send the union of their neighbours' codes: psp_fx1 sends 128 (the
        // code of psp_fx4) plus 16 (psp_fx2). psp_fx3, psp_fx9 and psp_fx7 are built the same way.
        if (view.getId() == R.id.psp_fx1) {
            sendKeyEvent(action, 128);
            sendKeyEvent(action, 16);
        } else if (view.getId() == R.id.psp_fx2) {
            sendKeyEvent(action, 16);
        } else if (view.getId() == R.id.psp_fx3) {
            sendKeyEvent(action, 16);
            sendKeyEvent(action, 32);
        } else if (view.getId() == R.id.psp_fx4) {
            sendKeyEvent(action, 128);
        } else if (view.getId() == R.id.psp_fx6) {
            sendKeyEvent(action, 32);
        } else if (view.getId() == R.id.psp_fx8) {
            sendKeyEvent(action, 64);
        } else if (view.getId() == R.id.psp_fx9) {
            sendKeyEvent(action, 128);
            sendKeyEvent(action, 64);
        } else if (view.getId() == R.id.psp_fx7) {
            sendKeyEvent(action, 32);
            sendKeyEvent(action, 64);
        } else if (view.getId() == R.id.psp_sanjiao) {
            sendKeyEvent(action, 4096);
        } else if (view.getId() == R.id.psp_fang) {
            sendKeyEvent(action, 32768);
        } else if (view.getId() == R.id.psp_cha) {
            sendKeyEvent(action, 16384);
        } else if (view.getId() == R.id.psp_yuan) {
            sendKeyEvent(action, 8192);
        } else if (view.getId() == R.id.psp_l) {
            sendKeyEvent(action, 256);
        } else if (view.getId() == R.id.psp_r) {
            sendKeyEvent(action, 512);
        } else if (view.getId() == R.id.psp_select) {
            sendKeyEvent(action, 1);
        } else if (view.getId() == R.id.psp_start) {
            sendKeyEvent(action, 8);
        }
    }

    /**
     * A null view returns false. Edges are inclusive, so a view at x 100 with width 50 accepts x
     * from 100 to 150. The bounds come from getLocationOnScreen on every call, so they follow the
     * view's current on-screen position.
     */
    private static boolean isPointInView(View v, float rawX, float rawY) {
        if (v == null) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (rawX >= ((float) location[0]) && rawX <= ((float) (location[0] + v.getWidth())) && rawY >= ((float) location[1]) && rawY <= ((float) (location[1] + v.getHeight()))) {
            return true;
        }
        return false;
    }

    /**
     * Static so SelectButtonTouchListener can send without a fragment reference. When MyJniManager
     * reports no connection, the command is dropped with no error. The target address is looked up
     * from getCurInfo on every call.
     */
    static void sendKeyEvent(int action, int command) {
        if (MyJniManager.getInstance().isConnected()) {
            MyJniManager.getInstance().sendSimulator(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 4, action, command);
        }
    }

    /**
     * Only the back key is handled. A second back press within 2000 ms exits; a slower one shows
     * the toast again and restarts the window. For example, presses at 10000 and 11500 exit, while
     * presses at 10000 and 13000 give two toasts.
     */
    public final void handleKeyCode(int KeyCode) {
        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The test is strictly greater than, so a second press exactly 2000 ms later
                // counts as a quick second press.
                if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
                    this.lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(getActivity(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                    return;
                } else if (MyJniManager.getInstance().isConnected()) {
                    DeviceInfo2 info = MyJniManager.getInstance().getCurInfo();
                    MyJniManager.getInstance().sendExitGame(info.getIp(), info.getPort(), 4, "1");
                    if (SwitchInfo.getInstance().getExitGameSwitch() != 1) {
                        getActivity().finish();
                        return;
                    } else if (this.exitDialog == null) {
                        this.exitDialog = new GameDownloadDialog(getActivity(), null, this.gameId, false);
                        this.exitDialog.show();
                        return;
                    } else {
                        this.exitDialog.show();
                        return;
                    }
                } else {
                    getActivity().finish();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onLayoutChanged(int eventType, int direction, float x, float y) {
        // Skipped when no device is selected, and on a press (eventType 0), whose x and y are
        // touch pixels, not strengths. The direction is not used.
        DeviceInfo2 info = MyJniManager.getInstance().getCurInfo();
        if (info != null && eventType != 0) {
            MyJniManager.getInstance().pspMove(info.getIp(), info.getPort(), x, y);
        }
    }

    /**
     * Type 1 sets soundEnabled and type 2 sets vibrateEnabled. Any other type
     * changes nothing.
     */
    public final void setOptionEnabled(int optionType, boolean status) {
        if (optionType == 1) {
            if (status) {
                this.soundEnabled = true;
            } else {
                this.soundEnabled = false;
            }
        }
        if (optionType == 2) {
            if (status) {
                this.vibrateEnabled = true;
            } else {
                this.vibrateEnabled = false;
            }
        }
    }

    /**
     * Action codes are MotionEvent's: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL, 5 POINTER_DOWN, 6 POINTER_UP.
     * A target's tag records which pointer owns it, so a release only affects targets that
     * pointer pressed.
     */
    public final void handleTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            // First finger down. The joystick and the targets are tested independently, so a point
            // inside both the joystick's touch view and a target drives both. The tag is set
            // before sendButtonState, so later events can find the owner.
            case 0:
                int pointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
                // getX() without an index reads pointer index 0, which is the only pointer in a
                // DOWN event.
                float pointerMovingX = ev.getX();
                float pointerMovingY = ev.getY();
                if (isPointInView(this.joystick.getTouchView(), pointerMovingX, pointerMovingY)) {
                    this.joystick.onTouchDown(pointerId, pointerMovingX, pointerMovingY);
                }
                View child = findViewAt(pointerMovingX, pointerMovingY);
                if (child != null) {
                    child.setTag(Integer.valueOf(pointerId));
                    child.setPressed(true);
                    sendButtonState(child, 0);
                    return;
                }
                return;
            case 3:
            case 1:
                // UP ends the last finger and a cancel (3) every finger still down, so every
                // target still tagged with one of their ids is released.
                for (int p = 0; p < ev.getPointerCount(); p++) {
                    int pointerId2 = MotionEventCompat.getPointerId(ev, p);
                    if (this.joystick.isTouching()) {
                        this.joystick.onTouchUp(pointerId2);
                    }
                    for (int i = 0; i < this.touchTargets.size(); i++) {
                        View child2 = (View) this.touchTargets.get(i);
                        if (((Integer) child2.getTag()).intValue() == pointerId2) {
                            child2.setTag(Integer.valueOf(-1));
                            child2.setPressed(false);
                            sendButtonState(child2, 1);
                        }
                    }
                }
                return;
            // Extra finger down. The joystick is taken only if no pointer already drives it. A
            // target is taken only if it is not already pressed, so a second finger on a held
            // button neither steals it nor sends a second press.
            case 5:
                int actionIndex = MotionEventCompat.getActionIndex(ev);
                int pointId = MotionEventCompat.getPointerId(ev, actionIndex);
                float pointX = ev.getX(actionIndex);
                float pointY = ev.getY(actionIndex);
                if (isPointInView(this.joystick.getTouchView(), pointX, pointY) && !this.joystick.isTouching()) {
                    this.joystick.onTouchDown(pointId, pointX, pointY);
                }
                View v = findViewAt(pointX, pointY);
                if (v != null && ((Integer) v.getTag()).intValue() != pointId && !v.isPressed()) {
                    v.setPressed(true);
                    v.setTag(Integer.valueOf(pointId));
                    sendButtonState(v, 0);
                    return;
                }
                return;
            // Extra finger up. Only targets whose tag equals the lifting pointer's id are
            // released; other fingers keep their buttons.
            case 6:
                int pointerId3 = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
                if (this.joystick.isTouching()) {
                    this.joystick.onTouchUp(pointerId3);
                }
                for (int i2 = 0; i2 < this.touchTargets.size(); i2++) {
                    View child3 = (View) this.touchTargets.get(i2);
                    if (((Integer) child3.getTag()).intValue() == pointerId3) {
                        child3.setPressed(false);
                        child3.setTag(Integer.valueOf(-1));
                        sendButtonState(child3, 1);
                    }
                }
                return;
            // Each move event carries every pointer, so each one is processed in turn. A pointer
            // that entered the joystick's touch view after going down can start driving it here,
            // while the joystick is free.
            case 2:
                int count = ev.getPointerCount();
                for (int i3 = 0; i3 < count; i3++) {
                    int pointerId4 = MotionEventCompat.getPointerId(ev, i3);
                    float pointerMovingX2 = ev.getX(i3);
                    float pointerMovingY2 = ev.getY(i3);
                    if (this.joystick.isTouching()) {
                        this.joystick.onTouchMove(pointerId4, pointerMovingX2, pointerMovingY2);
                    } else if (isPointInView(this.joystick.getTouchView(), pointerMovingX2, pointerMovingY2)) {
                        this.joystick.onTouchDown(pointerId4, pointerMovingX2, pointerMovingY2);
                    }
                    View child4 = findViewAt(pointerMovingX2, pointerMovingY2);
                    if (child4 != null) {
                        int tag = ((Integer) child4.getTag()).intValue();
                        // Worked case: pointer 1 holds psp_fx2 (tag 1) and slides onto psp_fx6
                        // (tag -1). psp_fx2 is released with (1,16), then psp_fx6 is tagged 1 and
                        // pressed with (0,32). If psp_fx6 were held by pointer 0 instead, pointer
                        // 1's old target is still released, but pointer 1 takes nothing. A tag
                        // equal to the pointer's own id means it stayed on its target, and nothing
                        // is sent.
                        if (tag != pointerId4) {
                            // the pointer slid onto another target: release what it held before
                            for (int j = 0; j < this.touchTargets.size(); j++) {
                                View child5 = (View) this.touchTargets.get(j);
                                if (((Integer) child5.getTag()).intValue() == pointerId4) {
                                    child5.setTag(Integer.valueOf(-1));
                                    child5.setPressed(false);
                                    sendButtonState(child5, 1);
                                }
                            }
                            if (tag == -1) {
                                child4.setTag(Integer.valueOf(pointerId4));
                                child4.setPressed(true);
                                sendButtonState(child4, 0);
                            }
                        }
                    } else {
                        for (int i4 = 0; i4 < this.touchTargets.size(); i4++) {
                            View child6 = (View) this.touchTargets.get(i4);
                            if (pointerId4 == ((Integer) child6.getTag()).intValue()) {
                                child6.setTag(Integer.valueOf(-1));
                                child6.setPressed(false);
                                sendButtonState(child6, 1);
                            }
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * The layout is inflated without a parent, so container is not used. A new touchTargets list
     * is created before initViews fills it, so each view creation starts with an empty list.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.psp_pad, null);
        this.touchTargets = new ArrayList();
        initViews();
        return this.rootView;
    }
}
