/*
 * Multiplies a view's positive width and height, its margins and, for a TextView, its text size by
 * one factor; each call scales the values the view holds at that moment, so applying it twice to
 * the same view compounds the factor.
 */
package com.pelranor.tvdownloader.download;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a view laid out in 1920-wide design pixels to the screen.
 */
public class ConfigView {

	/** width, height, margins and text size times scale */
	public static void setLayoutParams(View view, float scale) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
			// and pass through unchanged.
			if (lp.width > 0) {
				lp.width = (int) (lp.width * scale);
			}
			if (lp.height > 0) {
				lp.height = (int) (lp.height * scale);
			}
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.setMargins((int) (mlp.leftMargin * scale), (int) (mlp.topMargin * scale),
						(int) (mlp.rightMargin * scale), (int) (mlp.bottomMargin * scale));
			}
			view.setLayoutParams(lp);
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// getTextSize returns pixels, so the result is set in PX units: 30 px at scale 0.5
			// becomes 15 px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
		}
	}
}
