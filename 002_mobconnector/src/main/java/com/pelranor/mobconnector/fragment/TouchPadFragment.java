/*
 * Runs the same finger-driven cursor and relative mouse forwarding as the remote touch pad, but
 * takes the target device and connection state from MyJniManager's current info on each event.
 * handleTouch feeds the gesture detector first, so a double tap sends a click, then forwards the
 * move and redraws the cursor. onCreateView must run before any event, since it creates the
 * detector, pad bounds and cursor size. Clicking infoText2 sends a back key through
 * TouchPadBackListener.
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

public class TouchPadFragment extends Fragment implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private View rootView;
    private RelativeLayout touchPad;
    private ImageView cursor;
    private TextView infoText1;
    private TextView infoText2;

    /**
     * The cursor's own layout params object; moveCursor edits it in place and reapplies it.
     */
    private ViewGroup.MarginLayoutParams cursorParams;
    private int cursorWidth;
    private int cursorHeight;

    /**
     * Pad bounds in event coordinates from onCreateView; the maximums already subtract the cursor
     * size.
     */
    private int minLeft;
    private int maxLeft;
    private int minTop;
    private int maxTop;

    private float lastX, lastY;
    /**
     * Remote offset summed across unsent moves, with moveCounter counting them from 0 to 2.
     */
    private float accumX, accumY;
    private int moveCounter = 0;
    private GestureDetectorCompat gestureDetector;
    private float density, scale;

    /**
     * Clamps the finger position into the pad and stores it as margins from the pad's top-left
     * corner. With minTop 240 and maxTop 1000, y 200 gives topMargin 0, y 1100 gives 760 and y 500
     * gives 260.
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

        cursor.setLayoutParams(cursorParams);
    }

    public final void handleTouch(final MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        final View view = touchPad;
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();
        if (view != null) {
            switch (view.getId()) {
            case R.id.touch_pad:
                // Recording the down position makes the first move's offset start here instead of
                // at the previous gesture's last point.
                if (action == MotionEvent.ACTION_DOWN) {
                    moveCursor(x, y);
                    lastX = x;
                    lastY = y;
                }
                else if (action == MotionEvent.ACTION_UP) {
                }
                else if (action == MotionEvent.ACTION_MOVE) {
                    float offsetX = x - lastX;
                    float offsetY = y - lastY;
                    lastX = x;
                    lastY = y;

                    // The device is fetched on each move, so switching the current device changes
                    // the mapping at once; moves made while disconnected are dropped.
                    if (MyJniManager.getInstance().isConnected()) {
                        DeviceInfo2 deviceInfo = MyJniManager.getInstance().getCurInfo();
                        // Map the finger offset on the pad to the remote screen size
                        accumX += offsetX * (deviceInfo.getScreenWidth() * 1.0f / (maxLeft - minLeft - cursorWidth));
                        // maxTop - minTop - cursorHeight is pad height minus twice the cursor
                        // height: an 800-pixel pad and 40-pixel cursor give 720, so a 12-pixel
                        // move on a 1080-high remote screen adds 12 * 1080 / 720 = 18.
                        accumY += offsetY * (deviceInfo.getScreenHeight() * 1.0f / (maxTop - minTop - cursorHeight));
                        // Only every third move event is sent
                        if (moveCounter == 2) {
                            // Sends the summed offsets of three moves at once, then clears the
                            // sums for the next group.
                            MyJniManager.getInstance().mouseMove(MyJniManager.getInstance().getCurInfo().getTargetId(), MyJniManager.getInstance().getCurInfo().getMoveChannel(),
                                accumX, accumY);
                            moveCounter = 0;
                            accumX = 0.0f;
                            accumY = 0.0f;
                        }
                        else {
                            moveCounter++;
                        }
                    }
                    // Runs whether or not a device is connected, so the cursor tracks the finger
                    // either way.
                    moveCursor(x, y);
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
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_touch_pad, container, false);

        // A recreated view restarts the three-move cycle, though any accumulated offsets are kept.
        moveCounter = 0;

        ScreenInfo.getInstance(getActivity());

        touchPad = (RelativeLayout) rootView.findViewById(R.id.touch_pad);

        cursor = (ImageView) rootView.findViewById(R.id.touch_pad_cursor);

        infoText1 = (TextView) rootView.findViewById(R.id.touch_pad_info_text1);

        infoText2 = (TextView) rootView.findViewById(R.id.touch_pad_info_text2);

        cursor.bringToFront();

        density = ScreenUtil.getWidthByDesignHeight(getActivity());
        scale = ScreenUtil.getHeightByDesignWidth(getActivity());

        // Scaling must come before the layout params are read below, since the bounds use the
        // scaled sizes.
        ViewScaler.scaleSize(touchPad, density, scale);
        ViewScaler.scaleMargins(touchPad, density, scale);

        ViewScaler.scaleLayout(cursor, density, scale);
        ViewScaler.scaleLayout(infoText1, density, scale);
        ViewScaler.scaleWidth(infoText2, scale);
        ViewScaler.scaleHeight(infoText2, scale);
        ViewScaler.scaleMargins(infoText2, density, scale);
        ViewScaler.scalePadding(infoText2, density, scale);
        ViewScaler.scaleTextSize(infoText2, scale);

        // The layout must give the cursor exact pixel sizes; MATCH_PARENT or WRAP_CONTENT would
        // read as negative constants.
        cursorWidth = cursor.getLayoutParams().width;
        cursorHeight = cursor.getLayoutParams().height;

        cursorParams = (ViewGroup.MarginLayoutParams) cursor.getLayoutParams();

        ViewGroup.MarginLayoutParams touchPadParams = (ViewGroup.MarginLayoutParams) touchPad.getLayoutParams();
        minLeft = touchPadParams.leftMargin;
        // The top bound adds 90 scaled by density to the pad's top margin: topMargin 60 with
        // density 2 gives 60 + 180 = 240.
        minTop = (int) (touchPadParams.topMargin + 90.0f * density);
        maxLeft = minLeft + touchPad.getLayoutParams().width - cursorWidth;
        maxTop = minTop + touchPad.getLayoutParams().height - cursorHeight;

        touchPad.setTag(-1);

        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        gestureDetector.setOnDoubleTapListener(this);

        // infoText2 serves as the back control.
        infoText2.setOnClickListener(new TouchPadBackListener(this));

        return rootView;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(final MotionEvent e) {
        // GestureDetector calls this for the down, any moves and the up of the second tap. Only
        // the down sends a full press and release pair, and returning false leaves the event
        // unconsumed.
        if (MyJniManager.getInstance().isConnected() && e.getAction() == MotionEvent.ACTION_DOWN) {
            MyJniManager.getInstance().mouseEvent(MyJniManager.getInstance().getCurInfo().getTargetId(), MyJniManager.getInstance().getCurInfo().getInputChannel(),
                MotionEvent.ACTION_DOWN,
                0.0f, 0.0f, 0);
            MyJniManager.getInstance().mouseEvent(MyJniManager.getInstance().getCurInfo().getTargetId(), MyJniManager.getInstance().getCurInfo().getInputChannel(),
                MotionEvent.ACTION_UP,
                0.0f, 0.0f, 0);
        }
        return false;
    }

    /**
     * Returning false here does not affect handleTouch, which ignores the detector's result.
     */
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
