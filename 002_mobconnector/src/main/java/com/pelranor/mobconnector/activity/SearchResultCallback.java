/*
 * Handles the HTTP reply to a game search. The body becomes a string, is parsed into the
 * activity's games list, and the activity switches to its no-results or results view. A failed
 * request only shows a short toast.
 */
package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelranor.mobconnector.util.JsonParser;
import cz.msebera.android.httpclient.Header;

final class SearchResultCallback extends AsyncHttpResponseHandler {

	final GameSearchActivity activity;

	SearchResultCallback(GameSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
		// new String(byte[]) decodes with the platform default charset.
		String resultString = new String(response);
		activity.games = JsonParser.parseGameList(resultString);
		// A null list from the parser is treated the same as an empty one. games is overwritten
		// either way, so an earlier result list is replaced by null or empty.
		if (activity.games == null || activity.games.size() == 0) {
			GameSearchActivity.showNoResults(activity);
		} else if (activity.games.size() > 0) {
			GameSearchActivity.showResults(activity);
			activity.statusText.setText("共找到\"" + activity.games.size()
					+ " \"个相关游戏");
			activity.resultAdapter.updateItems(activity.games);
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Toast.makeText(activity, "搜索失败", Toast.LENGTH_SHORT).show();
	}
}
