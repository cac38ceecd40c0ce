/*
 * Holds a menu view pinned to the right edge and, on top of it, a full-size SlideBarView that
 * carries the content; toggleMenu() is forwarded to that SlideBarView. setMenuView must be called
 * before setContentView, because setContentView hands the current menu view to the new
 * SlideBarView, which needs it to toggle.
 */
package com.pelranor.mobconnector.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SlideBarMenu extends RelativeLayout {

	private SlideBarView mSlideBarView;

	private View mMenuView;

	public SlideBarMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideBarMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideBarMenu(Context context) {
		super(context);
	}

	public final void toggleMenu(Fragment fragment) {
		mSlideBarView.toggleMenu(fragment);
	}

	public final void setMenuView(View menuView) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// The menu is added first, so views added afterwards draw over it until the content is
		// scrolled aside.
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(menuView, lp);
		this.mMenuView = menuView;
	}

	public final void setContentView(View contentView) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Each call builds and adds a new SlideBarView, so calling it twice stacks two content
		// layers.
		mSlideBarView = new SlideBarView(getContext());
		addView(mSlideBarView, lp);
		mSlideBarView.setContent(contentView);
		mSlideBarView.invalidate();
		mSlideBarView.setMenuView(mMenuView);
	}

}
