/*
 * Lazily created singleton holding the screen's horizontal scale against 1920 pixels and a window
 * layout of the full screen size; init must run with an activity before either value means
 * anything.
 */
package com.pelranor.tvdownloader.download;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size against the 1920-pixel-wide design.
 */
public class DensityUtil {
	private static DensityUtil instance;
	private float scaleX = 1f;
	private WindowManager.LayoutParams wmParams;

	public static DensityUtil getInstance() {
		if (instance == null) {
			instance = new DensityUtil();
		}
		return instance;
	}

	public void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1280-pixel-wide screen gives 1280 / 1920 ≈ 0.667; before init the scale stays 1 and
		// getWmParams returns null.
		scaleX = dm.widthPixels / 1920f;
		wmParams = new WindowManager.LayoutParams(dm.widthPixels, dm.heightPixels);
	}

	public float getScaleX() {
		return scaleX;
	}

	public WindowManager.LayoutParams getWmParams() {
		return wmParams;
	}
}
