/*
 * Draws a left compound drawable and the text centered together as one block by shifting the
 * canvas before the normal TextView drawing.
 */
package com.pelranor.mobconnector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth = drawableLeft.getIntrinsicWidth();
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				// Shifts by half of the free width. For example, a 300 px view with 100 px of
				// text, a 40 px drawable and 10 px padding has a 150 px body, so dx is 75.
				float dx = (getWidth() - bodyWidth) / 2;
				canvas.translate(dx, 0);
			}
		}
		// With no left drawable the canvas is not shifted and drawing is unchanged.
		super.onDraw(canvas);
	}

}
