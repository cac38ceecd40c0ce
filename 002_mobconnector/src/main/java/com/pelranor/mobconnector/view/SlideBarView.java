/*
 * Holds a single black FrameLayout that carries the content at full size, and opens a menu by
 * animating this view's own horizontal scroll offset by the menu view's width. A positive offset
 * moves the content left and uncovers what lies beneath it. toggleMenu() starts a 500 ms Scroller
 * animation, and computeScroll() applies each step on redraw and disables the children's drawing
 * cache when the animation is done. setMenuView must supply a laid-out menu before toggleMenu
 * runs, as its width sets the distance.
 */
package com.pelranor.mobconnector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pelranor.mobconnector.fragment.ControlPanelFragment;

public class SlideBarView extends ViewGroup {

	private FrameLayout contentFrame;

	private Scroller scroller;

	private int touchSlop;

	private View mMenuView;

	public SlideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideBarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		contentFrame = new FrameLayout(getContext());
		contentFrame.setBackgroundColor(Color.BLACK);
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// super.addView is used so that the frame is the only direct child, which is what onLayout
		// and onMeasure expect.
		super.addView(contentFrame);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// postInvalidate() requests a redraw after every change of the scroll position.
		postInvalidate();
	}

	private void animateScrollBy(int amount) {
		int x = getScrollX();
		// The slide always lasts 500 ms, whatever the distance.
		scroller.startScroll(x, getScrollY(), amount, getScrollY(), 500);
		invalidate();
	}

	private void disableChildDrawingCache() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setDrawingCacheEnabled(false);
		}
	}

	public final void toggleMenu(Fragment fragment) {
		// The width is read at call time. The toggle acts only when scrollX is exactly 0 (opens)
		// or exactly this width (closes), so a call made during the animation matches neither case
		// and is ignored.
		int menuWidth = mMenuView.getWidth();
		int scrollX = getScrollX();
		if (scrollX == 0) {
			animateScrollBy(menuWidth);
			// When opening, a ControlPanelFragment's controls are shown; when closing, they are
			// hidden. Other fragments are only scrolled.
			if (fragment instanceof ControlPanelFragment) {
				((ControlPanelFragment) fragment).setControlsVisible(true);
			}
		} else if (scrollX == menuWidth) {
			animateScrollBy(-menuWidth);
			if (fragment instanceof ControlPanelFragment) {
				((ControlPanelFragment) fragment).setControlsVisible(false);
			}
		}
	}

	public final void setContent(View content) {
		// Any previous content is removed, so the frame holds at most one child.
		int childCount = contentFrame.getChildCount();
		if (childCount > 0) {
			contentFrame.removeAllViews();
		}
		contentFrame.addView(content);
	}

	public final void setMenuView(View menuView) {
		this.mMenuView = menuView;
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished()) {
			// While the animation runs, each frame jumps to the scroller's current position and
			// invalidates to request the next step.
			if (scroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();
				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}
				invalidate();
			} else {
				disableChildDrawingCache();
			}
		} else {
			disableChildDrawingCache();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The frame fills this view's full bounds, e.g. bounds 0 to 480 give a frame from 0 to
		// 480. Only the frame is laid out here.
		contentFrame.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The frame gets exactly the specs this view received.
		contentFrame.measure(widthMeasureSpec, heightMeasureSpec);
	}

}
