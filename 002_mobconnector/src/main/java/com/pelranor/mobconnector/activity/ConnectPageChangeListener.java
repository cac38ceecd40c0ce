/*
 * Keeps ConnectActivity's fragments and tab bar in step with its ViewPager. On each page change
 * the previous fragment gets onPause and the new one gets onResume if it is added. Then
 * owner.currentPage and the tab highlight are updated.
 */
package com.pelranor.mobconnector.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public final class ConnectPageChangeListener implements OnPageChangeListener {
	final ConnectActivity owner;
	public ConnectPageChangeListener(final ConnectActivity connectActivity) {
		this.owner = connectActivity;
	}
	@Override // OnPageChangeListener
	public final void onPageScrollStateChanged(final int state) {
	}
	@Override // OnPageChangeListener
	public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
	}
	@Override // OnPageChangeListener
	public final void onPageSelected(final int position) {
		((Fragment) owner.pages.get(owner.currentPage)).onPause();
		final Fragment fragment = (Fragment) owner.pages.get(position);
		if(fragment.isAdded()){
			fragment.onResume();
		}
		owner.currentPage = position;
		// Position 0 passes true and position 1 passes false; any other position leaves the tabs
		// unchanged.
		switch(position){
		case 0:
			owner.selectTab(true);
			break;
		case 1:
			owner.selectTab(false);
			break;
		}
	}
}
