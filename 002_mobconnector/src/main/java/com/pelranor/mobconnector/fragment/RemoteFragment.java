/*
 * Runs a touch pad that moves a cursor image under the finger and sends finger motion, scaled to
 * the remote screen, as relative mouse moves to the device in deviceInfo. Events arrive only
 * through handleTouch, which first feeds the gesture detector, whose double-tap callback sends a
 * click, and then tracks the cursor. onCreateView must run first, since it builds the detector and
 * computes the pad bounds and cursor size. setDeviceInfo must supply a device before any move or
 * double tap, and the back button's RemoteBackListener reads the same deviceInfo.
 */
package com.pelranor.mobconnector.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenInfo;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public class RemoteFragment extends Fragment implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    // View
    private View rootView;
    private RelativeLayout touchPad;
    private ImageView cursor;
    private RelativeLayout container;
    private TextView backButton;
    private ImageView icon;
    private TextView labelLeft;
    private TextView labelRight;

    // Scale
    private float density, scale;

    // Touch pad
    private ViewGroup.MarginLayoutParams cursorParams;
    private int cursorWidth;
    private int cursorHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Pad bounds in the coordinates of handleTouch's events, set in onCreateView; maxLeft and
     * maxTop already subtract the cursor size, so a cursor placed at the maximum still fits inside
     * the pad.
     */
    private int minLeft;
    private int maxLeft;
    private int minTop;
    private int maxTop;

    private float lastX, lastY;
    /**
     * Remote-screen offset summed over moves not yet sent; cleared after each mouseMove.
     */
    private float accumX, accumY;

    /**
     * Counts unsent moves from 0 to 2; the third move sends and resets it.
     */
    private int moveCounter;
    private GestureDetectorCompat gestureDetector;

    /**
     * Package-private so RemoteBackListener can read it; stays null until setDeviceInfo is called.
     */
    DeviceInfo2 deviceInfo;

    public final void setDeviceInfo(final DeviceInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Clamps the finger position into the pad bounds and turns it into margins from the pad's
     * edges: with minLeft 40 and maxLeft 600, x 20 gives leftMargin 0, x 700 gives 560 and x 100
     * gives 60.
     */
    private void moveCursor(float x, float y) {

        if (x <= minLeft) {
            cursorParams.leftMargin = 0;
        }
        else if (x >= maxLeft) {
            cursorParams.leftMargin = maxLeft - minLeft;
        }
        else {
            cursorParams.leftMargin = (int) (x - minLeft);
        }

        if (y <= minTop) {
            cursorParams.topMargin = 0;
        }
        else if (y >= maxTop) {
            cursorParams.topMargin = maxTop - minTop;
        }
        else {
            cursorParams.topMargin = (int) (y - minTop);
        }

        // Setting the params again is what requests a new layout; changing the margins on the
        // shared object alone does not move the view.
        cursor.setLayoutParams(cursorParams);
    }

    /**
     * Callers must pass every event of a gesture, so the detector can see double taps and offsets
     * stay continuous; only a pad with the remote_touch_pad id is handled.
     */
    public final void handleTouch(final MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        final View view = touchPad;
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();
        if (view != null) {
            switch (view.getId()) {
            case R.id.remote_touch_pad:
                // Resetting the last position on down keeps the first move's offset from spanning
                // the jump between one gesture's end and the next one's start.
                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = x;
                    lastY = y;
                    moveCursor(x, y);
                }
                else if (action == MotionEvent.ACTION_UP) {
                }
                else if (action == MotionEvent.ACTION_MOVE) {
                    float offsetX = x - lastX;
                    float offsetY = y - lastY;
                    lastX = x;
                    lastY = y;
                    moveCursor(x, y);

                    // Moves made while disconnected are dropped, not accumulated. The divisor
                    // maxLeft - minLeft - cursorWidth is pad width minus twice the cursor width: a
                    // 1000-pixel pad and 40-pixel cursor give 920, so a 10-pixel move toward a
                    // 1920-wide remote screen adds about 20.87.
                    if (deviceInfo.isConnected()) {
                        // Map the finger offset on the pad to the remote screen size
                        accumX += offsetX * (deviceInfo.getScreenWidth() * 1.0f / (maxLeft - minLeft - cursorWidth));
                        accumY += deviceInfo.getScreenHeight() * 1.0f / (maxTop - minTop - cursorHeight) * offsetY;

                        // Only every third move event is sent
                        if (moveCounter == 2) {
                            // Sends the summed offsets of three move events as one move.
                            MyJniManager.getInstance().mouseMove(deviceInfo.getTargetId(), deviceInfo.getMoveChannel(), accumX, accumY);
                            moveCounter = 0;
                            accumX = 0.0f;
                            accumY = 0.0f;
                        }
                        else {
                            moveCounter++;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_remote, container, false);

        ScreenInfo info = ScreenInfo.getInstance(getActivity());
        screenWidth = info.getScreenSize()[0];
        screenHeight = info.getScreenSize()[1];

        this.container = (RelativeLayout) rootView.findViewById(R.id.remote_container);

        this.touchPad = (RelativeLayout) rootView.findViewById(R.id.remote_touch_pad);

        this.cursor = (ImageView) rootView.findViewById(R.id.remote_cursor);

        this.backButton = (TextView) rootView.findViewById(R.id.remote_back_btn);

        this.icon = (ImageView) rootView.findViewById(R.id.remote_icon);

        this.labelLeft = (TextView) rootView.findViewById(R.id.remote_label_left);

        this.labelRight = (TextView) rootView.findViewById(R.id.remote_label_right);

        this.cursor.bringToFront();

        this.touchPad.setTag(Integer.valueOf(-1));

        density = ScreenUtil.getWidthByDesignHeight(getActivity());
        scale = ScreenUtil.getHeightByDesignWidth(getActivity());

        // All scaling must finish before the layout params are read below, since the cursor size
        // and pad bounds are taken from the scaled values.
        ViewScaler.scaleMargins(touchPad, density, scale);
        ViewScaler.scaleWidth(touchPad, density);
        ViewScaler.scaleHeight(touchPad, scale);

        ViewScaler.scaleLayout(backButton, density, scale);

        ViewScaler.scaleLayout(cursor, density, scale);

        ViewScaler.scaleLayout(icon, density, scale);

        ViewScaler.scaleLayout(labelLeft, density, scale);

        ViewScaler.scaleLayout(labelRight, density, scale);

        // Needs exact pixel sizes in the layout; a MATCH_PARENT or WRAP_CONTENT value would be a
        // negative constant here and skew the bounds.
        cursorWidth = cursor.getLayoutParams().width;
        cursorHeight = cursor.getLayoutParams().height;

        cursorParams = (ViewGroup.MarginLayoutParams) cursor.getLayoutParams();

        ViewGroup.MarginLayoutParams touchPadParams = (ViewGroup.MarginLayoutParams) touchPad.getLayoutParams();
        minLeft = touchPadParams.leftMargin;
        // The top bound adds 78 scaled by density to the pad's top margin: with topMargin 100 and
        // density 1.5 it is 100 + 117 = 217.
        minTop = (int) (touchPadParams.topMargin + 78.0f * density);
        maxLeft = minLeft + touchPad.getLayoutParams().width - cursorWidth;
        maxTop = minTop + touchPad.getLayoutParams().height - cursorHeight;

        backButton.setOnClickListener(new RemoteBackListener(this));

        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        gestureDetector.setOnDoubleTapListener(this);

        return rootView;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(final MotionEvent e) {
        // Called for each event of the second tap; only its down sends a full press and release
        // pair.
        if (deviceInfo.isConnected() && e.getAction() == MotionEvent.ACTION_DOWN) {
            // Both calls send zero coordinates, so the tap's position on the pad is not passed on.
            MyJniManager.getInstance().mouseEvent(deviceInfo.getTargetId(), deviceInfo.getInputChannel(),
                MotionEvent.ACTION_DOWN,
                0.0f, 0.0f, 0);
            MyJniManager.getInstance().mouseEvent(deviceInfo.getTargetId(), deviceInfo.getInputChannel(),
                MotionEvent.ACTION_UP,
                0.0f, 0.0f, 0);
        }
        return false;
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(final MotionEvent e) {
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(final MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

}
