/*
 * Click listener that reads the activity's searchInput text and passes it, untrimmed, to
 * GameSearchActivity.startSearch.
 */
package com.pelranor.mobconnector.activity;

import android.view.View;

/**
 * 搜索事件
 * 
 */
final class SearchClickListener implements View.OnClickListener {

	final GameSearchActivity activity;

	SearchClickListener(GameSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String searchKeyWord = activity.searchInput.getText().toString();
		GameSearchActivity.startSearch(activity, searchKeyWord);
	}
}
