/*
 * Pauses the page being left and resumes the new one when the ViewPager changes page, then
 * highlights the matching tab.
 */
package com.pelranor.mobconnector.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

public final class  TvGameHallPageListener implements ViewPager.OnPageChangeListener
{
	final TvGameHallActivity activity;
	
	public TvGameHallPageListener(final TvGameHallActivity tvgamehallactivity)
	{
		this.activity = tvgamehallactivity;
	}
	
	@Override
	public final void onPageScrollStateChanged(int i) {
	}

	@Override
	public final void onPageScrolled(int i, float f, int j) {
	}

	public final void onPageSelected(int pagePosition)
	{
		((Fragment)activity.fragments.get(activity.currentTab)).onPause();
		// onPause and onResume are called directly, and only an added fragment is resumed.
		Fragment fragment = (Fragment)activity.fragments.get(pagePosition);
		if(fragment.isAdded())
		{
			fragment.onResume();
		}
		// currentTab is updated after the old page is paused, so the next change pauses this page.
		activity.currentTab = pagePosition;
		switch(pagePosition)
		{
		case 0:
			activity.highlightFirstTab();
			break;
		case 1:
			activity.highlightSecondTab();
			break;
		case 2:
			activity.highlightThirdTab();
			break;
		}		
	}
}
