/*
 * Lays out exactly two children side by side and slides between them by changing the scroll
 * offset. Child 0 is the menu at x 0 and child 1 is the content placed right after it. Page 1 sits
 * at scrollX 0 and page 0 at scrollX equal to the content width. onInterceptTouchEvent claims a
 * gesture once horizontal movement passes the touch slop. onTouchEvent then drags the offset
 * directly and, on release, picks a page by fling speed or nearest position and animates there
 * with scrollToPage(). computeScroll() steps that animation and, when it ends, stores pendingPage
 * into currentPage. While locked is true both touch handlers consume every event.
 */
package com.pelranor.mobconnector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlideMenu extends ViewGroup {

	private Scroller scroller;

	/**
	 * Starts on page 1, the content.
	 */
	private int currentPage = 1;

	private int touchSlop;

	private boolean longPressPending;

	/**
	 * -1 means no page change is pending; scrollToPage sets it and computeScroll clears it once
	 * the scroller finishes.
	 */
	private int pendingPage = -1;

	/**
	 * 0 means idle; 1 means a horizontal drag is under way, or a touch landed while an animation
	 * was still running.
	 */
	public int touchState = 0;

	private float lastX;

	private float lastY;

	private VelocityTracker velocityTracker;

	private boolean locked;

	public SlideMenu(Context context) {
		this(context, null, 0);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void scrollToPage(int page) {
		enableChildDrawingCache();
		// Clamps to valid indices: with two children, 5 becomes 1 and -1 becomes 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		boolean changingPages = page != currentPage;
		pendingPage = page;
		View focusedChild = getFocusedChild();
		// Focus is cleared only when leaving the page that holds it.
		if (focusedChild != null && changingPages
				&& focusedChild == getChildAt(currentPage)) {
			focusedChild.clearFocus();
		}
		// Page 1 maps to scrollX 0 and page 0 to the content width, e.g. a 480 px wide content
		// puts page 0 at 480.
		int newX = -(page - 1) * getChildAt(1).getWidth();
		final int delta = newX - getScrollX();
		// The duration is twice the distance in milliseconds, so 480 px takes 960 ms and a zero
		// distance finishes at once.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	private void enableChildDrawingCache() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setDrawingCacheEnabled(true);
		}
	}

	private void disableChildDrawingCache() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setDrawingCacheEnabled(false);
		}
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	public final boolean isRightPageShown() {
		return currentPage == 1;
	}

	public final void showLeftPage() {
		currentPage = 0;
		// currentPage is set before the scroll starts, so getCurrentPage() reports the target
		// during the animation.
		scrollToPage(currentPage);
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's position; after the last one, the pending page is
		// clamped and stored, and the drawing cache is turned off.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		} else if (pendingPage != -1) {
			currentPage = Math.max(0, Math.min(pendingPage,
					getChildCount() - 1));
			pendingPage = -1;
			disableChildDrawingCache();
		}
	}

	public final void showRightPage() {
		currentPage = 1;
		scrollToPage(currentPage);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int scrollX = getScrollX();
		super.dispatchDraw(canvas);
		canvas.translate(scrollX, 0);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		// When keyboard focus can't move further, this moves one page left or right if such a page
		// exists, and otherwise falls back to the default handling.
		if (direction == View.FOCUS_LEFT) {
			if (currentPage > 0) {
				scrollToPage(currentPage - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (currentPage < getChildCount() - 1) {
				scrollToPage(currentPage + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.e("", "I onFinishInflate...");
		// Clickable children consume ACTION_DOWN, so later moves still pass through
		// onInterceptTouchEvent, which is where a drag is detected.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setFocusable(true);
			child.setClickable(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (locked) {
			return true;
		}
		final int action = event.getAction();
		// Once a drag has begun, every further move is taken without being checked again.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			longPressPending = true;
			// A touch that lands during an animation enters drag state at once, so the slide can
			// be caught by the finger.
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - lastX);
			final int yDiff = (int) Math.abs(y - lastY);
			final boolean xMoved = xDiff > touchSlop;
			final boolean yMoved = yDiff > touchSlop;
			// Moving past the slop on either axis cancels the current page's pending long press,
			// but only horizontal movement starts a drag.
			if (xMoved || yMoved) {
				if (xMoved) {
					touchState = 1;
					enableChildDrawingCache();
				}
				if (longPressPending) {
					longPressPending = false;
					View currentPage = getChildAt(this.currentPage);
					currentPage.cancelLongPress();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			disableChildDrawingCache();
			touchState = 0;
			longPressPending = false;
			break;
		}
		// Returning true takes the rest of the gesture from the children and sends it to
		// onTouchEvent.
		return touchState != 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Anything other than exactly two children throws during layout.
		if (getChildCount() != 2) {
			throw new IllegalStateException(
					"The childCount of SlidingMenu must be 2");
		}
		View menu = getChildAt(0);
		menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		View content = getChildAt(1);
		int left = menu.getMeasuredWidth();
		// The content starts where the menu ends, e.g. a 200 px menu and 480 px content put the
		// content at 200 to 680.
		content.layout(left, 0, left + content.getMeasuredWidth(),
				content.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View menu = getChildAt(0);
		menu.measure(widthMeasureSpec, heightMeasureSpec);
		View content = getChildAt(1);
		// The menu is measured with this view's specs unchanged, while the content's width spec
		// comes from its own layout width with no padding taken off.
		int width = getChildMeasureSpec(widthMeasureSpec, 0,
				content.getLayoutParams().width);
		content.measure(width, heightMeasureSpec);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked) {
			return true;
		}
		if (velocityTracker == null) {
			// A tracker is obtained when missing and recycled at the end of a drag.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				// A new touch stops a running animation where it is.
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == 1) {
				// deltaX is positive when the finger moves left, e.g. from x 300 to 280 gives 20,
				// which raises scrollX by 20.
				int deltaX = (int) (lastX - x);
				lastX = x;
				// A rightward drag scrolls back at most to scrollX 0. A leftward drag stops once
				// scrollX would pass the last child's width.
				if (deltaX < 0) {
					final int availableToScroll = getScrollX();
					if (availableToScroll > 0) {
						scrollBy(Math.max(-availableToScroll, deltaX), 0);
					}
				} else if (deltaX > 0) {
					int currentLeft = getScrollX();
					int leftToScroll = currentLeft + deltaX;
					if (leftToScroll <= getChildAt(getChildCount() - 1)
							.getWidth()) {
						scrollBy(deltaX, 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Speed is in pixels per second. A rightward fling faster than 500 moves from page
				// 0 to page 1, and a leftward one moves from page 1 to page 0.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				if (velocityX > 500 && currentPage == 0) {
					scrollToPage(currentPage + 1);
				} else if (velocityX < -500 && currentPage == 1) {
					scrollToPage(currentPage - 1);
				} else if (getScrollX() != 0) {
					// Rounds to the nearest page; page 0 sits at scrollX width. For example, with
					// width 480 and scrollX 300, 1 - (300 + 240) / 480 = 0; with scrollX 200 it is 1.
					int width = getChildAt(1).getWidth();
					scrollToPage(1 - (getScrollX() + (width / 2)) / width);
				}
				// The tracker is released only after a drag; after a tap it is kept for the next
				// gesture.
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		// Every event is consumed so the rest of the gesture keeps coming here.
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		postInvalidate();
	}

}
