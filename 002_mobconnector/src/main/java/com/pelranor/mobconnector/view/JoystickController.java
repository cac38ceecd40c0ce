/*
 * Moves a knob image by rewriting its RelativeLayout margins, and turns one finger's gesture into
 * listener reports. The caller feeds onTouchDown, onTouchMove and onTouchUp with pointer ids.
 * active and pointerId tie the gesture to the finger that pressed, so other fingers are ignored
 * until release. The press picks a sector from the touch angle around the fixed centre, and the
 * drag clamps the knob to maxRadius and reports strengths. The release recentres the knob and
 * repeats the press sector. The centre, the knob margins and the touch points must share one
 * coordinate space.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelranor.mobconnector.listener.LayoutListener;
import com.pelranor.mobconnector.util.ScreenUtil;

/**
 * Joystick knob that follows one pointer around a fixed centre. It reports to a LayoutListener:
 * type 0 on press with a direction, 2 on drag with x/y strengths, and 1 on release.
 */
public final class JoystickController {
    private boolean active;
    private boolean fourWayMode;
    /**
     * Knob travel radius before scaling; the constructor multiplies it by the ScreenUtil ratio.
     */
    private int baseRadiusDp = 80;
    private float centerX;
    private float centerY;
    private float density;
    private LayoutListener listener;
    private int modeIndex;
    /**
     * Fixed at construction. Both the clamp circle and the strength divisor use it.
     */
    private float maxRadius;
    private View container;
    /**
     * -1 means no press is in progress. It is set on press and reported on release.
     */
    private int lastDirection = -1;
    /**
     * Holds the pressing finger's id. The active flag, not this value, guards against use before
     * the first press.
     */
    private int pointerId;
    private ImageView knob;
    private RelativeLayout.LayoutParams knobParams;

    public JoystickController(Activity activity, View container, ImageView el, float centerX, float centerY, LayoutListener listener) {
        this.density = ScreenUtil.getWidthByDesignHeight(activity);
        this.listener = listener;
        this.centerX = centerX;
        this.centerY = centerY;
        this.knob = el;
        this.container = container;

        // Example: with a ratio of 1.5 from ScreenUtil, the knob may travel 80 * 1.5 = 120 px from
        // the centre.
        this.maxRadius = this.baseRadiusDp * this.density;
        // The cast requires RelativeLayout params. It keeps the view's own params object, so each
        // moveKnobTo edits it and applies it again.
        this.knobParams = (RelativeLayout.LayoutParams) el.getLayoutParams();
        this.knobParams.width = el.getLayoutParams().width;
        this.knobParams.height = el.getLayoutParams().height;
    }

    /**
     * Returns the angle in radians, within [0, 2π], of the vector from a to b. Adding π turns
     * atan2(a - b) into the direction of b - a. In screen coordinates (y down), a point right of a
     * gives 0 or 2π, below gives π/2, left gives π and above gives 3π/2.
     */
    private static double angleBetween(float ax, float ay, float bx, float by) {
        // Example: centre (100, 100) and touch (100, 150) give atan2(-50, 0) + π = π/2, the down
        // sector.
        double angle = Math.atan2(ay - by, ax - bx) + Math.PI;
        return angle;
    }

    /**
     * Centres the knob on (x, y) by setting its margins from half its width and height. The result
     * is truncated to whole pixels.
     */
    private void moveKnobTo(float x, float y) {
        // Example: width 60 and x 200.7 give leftMargin 170.7, truncated to 170.
        this.knobParams.leftMargin = (int) (x - (this.knobParams.width / 2.0F));
        this.knobParams.topMargin = (int) (y - (this.knobParams.height / 2.0F));
        this.knob.setLayoutParams(this.knobParams);
    }

    /**
     * Only the pointer that started the press can release; other pointers are ignored. The
     * direction reported on press is sent again with zero strengths.
     */
    public final void onTouchUp(int pointerId) {
        if (this.active && this.pointerId == pointerId) {
            this.active = false;
            // The knob returns to the centre before the listener hears of the release.
            moveKnobTo(this.centerX, this.centerY);

            if (this.listener != null) {
                // Example: a press that reported direction 6 ends with (1, 6, 0, 0).
                this.listener.onLayoutChanged(1, this.lastDirection, 0.0F, 0.0F);
            }

            // Reset so that no pointer matches until the next press stores one.
            this.pointerId = -1;
            this.lastDirection = -1;
        }
    }

    /**
     * Ignored while already active, so a second finger cannot take over. The knob jumps to the
     * touch point without the maxRadius clamp that drag applies.
     */
    public final void onTouchDown(int pointerId, float x, float y) {
        if (!this.active) {
            this.active = true;
            moveKnobTo(x, y);

            int direction;
            // Four sectors of π/2 centred on the axes: 4 right, 6 down, 0 left, 2 up on screen.
            // Example: a touch straight above the centre gives 3π/2, which is direction 2.
            if (this.fourWayMode) {
                double angle = angleBetween(this.centerX, this.centerY, x, y);
                if ((angle >= 5.497787143782138D) && (angle < 6.283185307179586D)) {
                    direction = 4;
                } else if ((angle >= 0.0D) && (angle < 0.7853981633974483D)) {
                    direction = 4;
                } else if ((angle >= 0.7853981633974483D) && (angle < 2.356194490192345D)) {
                    direction = 6;
                } else if ((angle >= 2.356194490192345D) && (angle < 3.9269908169872414D)) {
                    direction = 0;
                } else if ((angle >= 3.9269908169872414D) && (angle < 5.497787143782138D))
                    direction = 2;
                else
                    direction = -1;
            } else {
                // Eight sectors of π/4, centred every π/4 from 0: 4 right, 5 down-right, 6 down, 7
                // down-left, 0 left, 1 up-left, 2 up, 3 up-right.
                double a = angleBetween(this.centerX, this.centerY, x, y);
                // atan2 + PI can reach exactly 2*PI, which belongs to the same sector as 0
                if (((a >= 5.890486225480862D) && (a <= 6.283185307179586D)) || ((a >= 0.0D) && (a < 0.39269908169872414D))) {
                    direction = 4;
                } else if ((a >= 0.39269908169872414D) && (a < 1.1780972450961724D)) {
                    direction = 5;
                } else if ((a >= 1.1780972450961724D) && (a < 1.9634954084936207D)) {
                    direction = 6;
                } else if ((a >= 1.9634954084936207D) && (a < 2.748893571891069D)) {
                    direction = 7;
                } else if ((a >= 2.748893571891069D) && (a < 3.5342917352885173D)) {
                    direction = 0;
                } else if ((a >= 3.5342917352885173D) && (a < 4.319689898685965D)) {
                    direction = 1;
                } else if ((a >= 4.319689898685965D) && (a < 5.105088062083414D)) {
                    direction = 2;
                } else if ((a >= 5.105088062083414D) && (a < 5.890486225480862D))
                    direction = 3;
                else {
                    direction = -1;
                }
            }
            if (this.listener != null) {
                // The listener gets the raw touch point, not the knob position.
                this.listener.onLayoutChanged(0, direction, x, y);
            }
            // pointerId and lastDirection are stored after the listener call. release later
            // reports this same direction.
            this.pointerId = pointerId;
            this.lastDirection = direction;
        }
    }

    /**
     * True from a press until the same finger's release.
     */
    public final boolean isTouching() {
        return this.active;
    }

    /**
     * The container is only stored and returned here; hit testing against it is left to the
     * caller.
     */
    public final View getTouchView() {
        return this.container;
    }

    /**
     * Moves from other pointers, or while inactive, are ignored.
     */
    public final void onTouchMove(int pointerId, float x, float y) {
        if (this.active && this.pointerId == pointerId) {
            // Plain Euclidean distance from the centre. For example, a touch 30 px right and 40 px
            // below is 50 away.
            double distance = Math.sqrt(Math.abs(this.centerX - x) * Math.abs(this.centerX - x) + Math.abs(this.centerY - y) * Math.abs(this.centerY - y));

            // At exactly maxRadius the clamped branch runs, which lands on the same point.
            if (distance < this.maxRadius) {
                moveKnobTo(x, y);
            } else {
                // Outside maxRadius the knob is pinned to the circle along the same angle.
                // Example: with maxRadius 120, a touch 200 px right of centre puts the knob 120 px
                // right.
                double angle = angleBetween(this.centerX, this.centerY, x, y);
                // cos and sin of the angle from the centre give the unit direction toward the
                // touch, scaled to maxRadius.
                float nx = (float) (this.maxRadius * Math.cos(angle)) + this.centerX;
                float ny = (float) (this.maxRadius * Math.sin(angle)) + this.centerY;
                moveKnobTo(nx, ny);
            }
            if (this.listener != null) {

                // Strengths are offsets from the touch point divided by maxRadius, clamped to [-1,
                // 1]. Magnitudes under 0.05 become 0 as a dead zone. Example: 60 px right with
                // maxRadius 120 gives 0.5, while 5 px gives 0.042 and is reported as 0.
                float strengthX = (x - this.centerX) / this.maxRadius;
                // Example: a touch 200 px right with maxRadius 120 gives 1.67, which is clamped to
                // 1.
                if (strengthX > 1.0F)
                    strengthX = 1.0F;
                else if (strengthX < -1.0F) {
                    strengthX = -1.0F;
                }
                if ((strengthX > 0.0D) && (strengthX < 0.05D)) {
                    strengthX = 0.0F;
                }
                if ((strengthX < 0.0D) && (strengthX > -0.05D)) {
                    strengthX = 0.0F;
                }
                // Y is negated so that up is positive. Example: 30 px above the centre with
                // maxRadius 120 gives 0.25.
                float strengthY = -1.0F * (y - this.centerY) / this.maxRadius;
                if (strengthY > 1.0F)
                    strengthY = 1.0F;
                else if (strengthY < -1.0F) {
                    strengthY = -1.0F;
                }
                if ((strengthY > 0.0D) && (strengthY < 0.05D)) {
                    strengthY = 0.0F;
                }
                if ((strengthY < 0.0D) && (strengthY > -0.05D)) {
                    strengthY = 0.0F;
                }
                // Drag always reports direction 0. The sector is computed only on press.
                this.listener.onLayoutChanged(2, 0, strengthX, strengthY);
            }
        }
    }
}
