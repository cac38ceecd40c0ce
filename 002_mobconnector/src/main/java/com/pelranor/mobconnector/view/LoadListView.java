/*
 * Adds a non-selectable footer row to a ListView and listens to its own scrolling. onScroll
 * records the position just past the last visible row and the total row count. When scrolling
 * settles with the last row on screen, onScrollStateChanged sets loading, shows the footer's text
 * and progress bar, and calls refresh() on the stored Refreshable. hideFooter() clears loading so
 * that the next load can fire. The listener must be set before the user can reach the end, because
 * refresh() is called on it directly.
 */
package com.pelranor.mobconnector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranor.mobconnector.R;

/**
 * A ListView with a footer that calls the listener's refresh() when scrolling stops at the end
 * of the list.
 */
public class LoadListView extends ListView implements OnScrollListener {

	public LoadListView(Context context) {
		super(context);
		initFooter(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	private View footerView;

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		footerView.findViewById(R.id.list_footer_progressbar).setVisibility(
				View.GONE);
		// The footer is added with no data and cannot be selected; it still counts in
		// totalItemCount, so "end of list" means the footer is visible.
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	int lastVisibleIndex;
	int totalCount;
	boolean loading;

	private Refreshable listener;

	public final void setOnLoadMoreListener(final Refreshable listener) {
		this.listener = listener;
	}

	public final void setFooterText(final String string) {
		TextView textView = (TextView) footerView
				.findViewById(R.id.list_footer_textview);
		textView.setText(string);
	}

	public final boolean isLoading() {
		return loading;
	}

	/**
	 * Reports the footer row's own visibility, which this class never changes.
	 */
	public final boolean isFooterVisible() {
		return footerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Must be called once a load completes. Until then loading stays true and no further
	 * refresh() fires. Only the progress bar is hidden; the footer row stays in the list.
	 */
	public final void hideFooter() {
		this.loading = false;
		footerView.findViewById(R.id.list_footer_progressbar).setVisibility(
				View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible row. For example, first 10 with 8 visible gives 18, which
		// equals a total of 18 only when the footer is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		totalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This also holds when every row fits on screen and a scroll comes to rest.
		if (totalCount == lastVisibleIndex && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// The loading flag keeps repeated idle events from firing refresh() again until
			// hideFooter() runs.
			if (!loading) {
				loading = true;
				TextView textView = (TextView) footerView
						.findViewById(R.id.list_footer_textview);
				textView.setText("正在加载更多...");
				footerView.findViewById(R.id.list_footer_progressbar)
						.setVisibility(View.VISIBLE);
				listener.refresh();
			}
		}
	}

}
