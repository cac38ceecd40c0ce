/*
 * Treats a typed line break in the search box as the enter key. It hides the keyboard, trims the
 * text, writes it back and starts a search with the trimmed keyword.
 */
package com.pelranor.mobconnector.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入内容监听事件
 * 
 */
final class SearchTextWatcher implements TextWatcher {

	final GameSearchActivity activity;

	SearchTextWatcher(GameSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		String rsSearchText = s.toString();
		if (rsSearchText.endsWith("\n")) {
			// 隐藏软键盘
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getApplicationContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			String searchKeyWord = rsSearchText.trim();
			Log.e("TAG", "监听到换行 = " + searchKeyWord);
			// Writing the text back fires afterTextChanged again, but the trimmed text no longer
			// ends with a newline, so the search runs once. trim also drops leading spaces, and a
			// newline in the middle of the text is kept.
			activity.searchInput.setText(searchKeyWord);
			GameSearchActivity.startSearch(activity, searchKeyWord);
		}
	}

}
