/*
 * Handles the HTTP response for one page of the ClassifyList game list. It parses the body with
 * JsonParser, appends the games to owner.items and passes that same list to owner.adapter.
 * finishLoading runs first on both success and failure.
 */
package com.pelranor.mobconnector.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * page 1 drives the list, empty and error panels; any other page only ends a pull refresh.
 */
final class ClassifyLoadCallback extends AsyncHttpResponseHandler {
	final ClassifyList owner;
	private final int page;
	private List results;
	ClassifyLoadCallback(final ClassifyList owner, final int page) {
		this.owner = owner;
		this.page = page;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, final byte[] data) {
		results = JsonParser.parseGameListFromData(new String(data));
		owner.finishLoading();
		// A null parse result is treated as an empty page, so page 1 with no earlier items ends on
		// the empty panel.
		if (results == null) {
			results = new ArrayList();
		}
		// stop as soon as a loaded game is already in the list
		for (int i = 0; i < results.size(); i++) {
			for (int j = 0; j < owner.items.size(); j++) {
				// Games are compared by getGameId with ==, and one overlap drops the whole page:
				// results [7, 8] against items [3, 7] adds neither game. On page 1 this return
				// also skips showListView.
				if (((GameInfo)results.get(i)).getGameId() == ((GameInfo)owner.items.get(j)).getGameId())  {
					owner.stopRefreshing();
					return;
				}
			}
		}
		owner.items.addAll(results);
		owner.adapter.updateItems(owner.items);
		if (page == 1) {
			owner.showListView();
			if (owner.items.size() == 0) {
				owner.showEmpty();
			}
		} else {
			owner.stopRefreshing();
		}
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		owner.finishLoading();
		if (page == 1) {
			owner.showError();
		} else {
			owner.stopRefreshing();
		}
	}
}
