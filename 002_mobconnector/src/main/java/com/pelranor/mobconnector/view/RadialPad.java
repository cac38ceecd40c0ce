/*
 * Drives an on-screen joystick: it moves a knob image around a centre and turns the touch position
 * into a direction code for a LayoutListener. press starts tracking one pointer id, onMove follows
 * only that id, and release ends it. Direction codes come from eight sectors, or four quadrants
 * when fourWay is set. The pressed, activeId and currentDirection fields are the state these three
 * calls share.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelranor.mobconnector.listener.LayoutListener;
import com.pelranor.mobconnector.util.ScreenUtil;

public final class RadialPad {
	private ImageView base;
	private ImageView knob;
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * -1 means no direction is being reported.
	 */
	private int currentDirection = -1;

	private boolean pressed;
	private boolean fourWay;
	private float centerX;
	private float centerY;
	private float density;

	private int tag;

	/**
	 * In design units, multiplied by density in onMove to get pixels.
	 */
	private int radius = 120;
	private int activeId;

	// action codes passed to the listener: 0 = down, 1 = up, 2 = move
	private LayoutListener listener;

	public RadialPad(Activity context, ImageView base, ImageView knob,
			float dX, float dY, LayoutListener listener) {
		density = ScreenUtil.getWidthByDesignHeight(context);
		this.listener = listener;
		centerX = dX * density;
		centerY = dY * density;
		this.knob = knob;
		this.base = base;
		layoutParams = (RelativeLayout.LayoutParams) knob.getLayoutParams();
		layoutParams.width = knob.getLayoutParams().width;
		layoutParams.height = knob.getLayoutParams().height;
	}

	/**
	 * Gives a value in [0, 2π] measured clockwise on screen from the right, because screen y grows
	 * downward. A touch straight to the right gives π + π = 2π, and one straight below gives π/2.
	 */
	private static double angleBetween(float centerX, float centerY, float x,
			float y) {
		return Math.PI + Math.atan2(centerY - y, centerX - x);
	}

	/**
	 * Eight π/4-wide sectors centered on the axes and diagonals. Codes run 4 right, 5 down-right,
	 * 6 down, 7 down-left, 0 left, 1 up-left, 2 up, 3 up-right. For example, (centerX+10,
	 * centerY+10) gives π/4, which is 5. An angle of exactly 2π (straight right) is 4 too.
	 */
	private int sectorFor(float x, float y) {
		double angle = angleBetween(centerX, centerY, x, y);
		int direction = -1;
		if ((angle >= ((15.0 / 8.0) * Math.PI) && angle <= 2 * Math.PI)
				|| (angle >= 0 && angle < (.125 * Math.PI))) {
			direction = 4;
		} else if (angle >= (.125 * Math.PI) && angle < ((3.0 / 8.0) * Math.PI)) {
			direction = 5;
		} else if (angle >= ((3.0 / 8.0) * Math.PI)
				&& angle < ((5.0 / 8.0) * Math.PI)) {
			direction = 6;
		} else if (angle >= ((5.0 / 8.0) * Math.PI)
				&& angle < ((7.0 / 8.0) * Math.PI)) {
			direction = 7;
		} else if (angle >= ((7.0 / 8.0) * Math.PI)
				&& angle < ((9.0 / 8.0) * Math.PI)) {
			direction = 0;
		} else if (angle >= ((9.0 / 8.0) * Math.PI)
				&& angle < ((11.0 / 8.0) * Math.PI)) {
			direction = 1;
		} else if (angle >= ((11.0 / 8.0) * Math.PI)
				&& angle < ((13.0 / 8.0) * Math.PI)) {
			direction = 2;
		} else if (angle >= ((13.0 / 8.0) * Math.PI)
				&& angle < ((15.0 / 8.0) * Math.PI)) {
			direction = 3;
		}

		return direction;
	}

	/**
	 * Four π/2-wide quadrants centred on the axes: 4 right, 6 down, 0 left, 2 up. For example, a
	 * touch above the centre gives 3π/2, which is 2.
	 */
	private int quadrantFor(float x, float y) {
		double angle = angleBetween(centerX, centerY, x, y);
		int direction = -1;
		if ((angle >= (7.0 / 4.0) * Math.PI && angle <= 2 * Math.PI)
				|| (angle >= 0 && angle < (.25 * Math.PI))) {
			direction = 4;
		} else if (angle >= (.25 * Math.PI) && angle < ((3.0 / 4.0) * Math.PI)) {
			direction = 6;
		} else if (angle >= ((3.0 / 4.0) * Math.PI)
				&& angle < ((5.0 / 4.0) * Math.PI)) {
			direction = 0;
		} else if (angle >= ((5.0 / 4.0) * Math.PI)
				&& angle < ((7.0 / 4.0) * Math.PI)) {
			direction = 2;
		}
		return direction;
	}

	private void moveKnob(float x, float y) {
		// Margins offset by half the knob size, so the knob's centre lands on (x, y).
		layoutParams.leftMargin = (int) (x - layoutParams.width / 2.0f);
		layoutParams.topMargin = (int) (y - layoutParams.height / 2.0f);
		knob.setLayoutParams(layoutParams);
	}

	/**
	 * Ignored unless id is the pointer that pressed. The up event (1) reports the last direction
	 * with zero coordinates before the state is reset.
	 */
	public final void release(int id) {
		if (pressed && activeId == id) {
			pressed = false;
			moveKnob(centerX, centerY);

			if (listener != null) {
				listener.onLayoutChanged(1, currentDirection, 0.0f, 0.0f);
			}
			activeId = -1;
			currentDirection = -1;
		}
	}

	public final void press(int id, float eX, float eY) {
		// While a press is active, further presses are ignored, so a second finger cannot take
		// over the pad.
		if (!pressed) {
			pressed = true;
			int direction;
			moveKnob(eX, eY);
			// While fourWay is set, only the four codes from quadrantFor are reported.
			if (fourWay) {
				direction = quadrantFor(eX, eY);
			} else {
				direction = sectorFor(eX, eY);
			}
			if (listener != null) {
				listener.onLayoutChanged(0, direction, eX, eY);
			}
			activeId = id;
			currentDirection = direction;
		}
	}

	public final boolean isPressed() {
		return pressed;
	}

	public final View getBase() {
		return this.base;
	}

	public final void onMove(int id, float x, float y) {
		float curRadius = radius * density;
		if (pressed && activeId == id) {
			int direction;
			if (Math.sqrt((Math.abs(centerX - x) * Math.abs(centerX - x))
					+ (Math.abs(centerY - y) * Math.abs(centerY - y))) < curRadius) {
				moveKnob(x, y);
			} else {
				// keep the knob on the edge of the pad, pointing towards the touch
				double angle = angleBetween(centerX, centerY, x, y);
				float deltaX = (float) (curRadius * Math.cos(angle));
				float deltaY = (float) (Math.sin(angle) * curRadius);
				moveKnob(centerX + deltaX, deltaY + centerY);
			}
			if (listener != null) {
				if (fourWay) {
					direction = quadrantFor(x, y);
				} else {
					direction = sectorFor(x, y);
				}
				// A change of direction is reported as an up for the old code and then a down for
				// the new one. Otherwise a move (2) is sent.
				if (currentDirection != direction) {
					listener.onLayoutChanged(1, currentDirection, x, y);
					listener.onLayoutChanged(0, direction, x, y);
					currentDirection = direction;
				} else {
					listener.onLayoutChanged(2, direction, x, y);
				}
			}
		}
	}
}
