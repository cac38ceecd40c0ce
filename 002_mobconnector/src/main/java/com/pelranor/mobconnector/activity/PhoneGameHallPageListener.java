/*
 * Keeps the tab bar in step with a swiped ViewPager. Selecting page 0, 1 or 2 calls the matching
 * tab method on the activity, and the scroll callbacks do nothing.
 */
package com.pelranor.mobconnector.activity;

import android.support.v4.view.ViewPager;

public final class PhoneGameHallPageListener implements ViewPager.OnPageChangeListener {
	
	final PhoneGameHallActivity activity;

	public PhoneGameHallPageListener(final PhoneGameHallActivity phonegamehallactivity) {
		this.activity = phonegamehallactivity;
	}

	@Override
	public final void onPageScrollStateChanged(int i) {
	}

	@Override
	public final void onPageScrolled(int i, float f, int j) {
	}

	@Override
	public final void onPageSelected(int pagePosition) {
		// A position outside 0 to 2 leaves every tab unchanged.
		switch (pagePosition) {
		case 0:
			activity.selectFirstTab();
			break;
		case 1:
			activity.selectSecondTab();
			break;
		case 2:
			activity.selectThirdTab();
			break;
		}
	}

}
