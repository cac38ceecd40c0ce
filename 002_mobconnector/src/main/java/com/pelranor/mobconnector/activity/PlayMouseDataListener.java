/*
 * Handles the game-info HTTP reply. It parses the body into activity.game, then either closes the
 * activity with a toast or sends handler message 2 (info ready) or 3 (show error).
 */
package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelranor.mobconnector.util.JsonParser;

import cz.msebera.android.httpclient.Header;

final class PlayMouseDataListener extends AsyncHttpResponseHandler {
	
	final PlayMouseActivity activity;
	
	PlayMouseDataListener(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
		// The bytes are decoded with the platform default charset.
		String text = new String(bytes);
		activity.game = JsonParser.parseGameInfo(text);
		// A reply that parses to null is treated as a broken game and ends the activity instead of
		// retrying.
		if(activity.game == null)
		{
			Toast.makeText(activity, "游戏异常", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
		else
		{
			activity.uiHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.uiHandler.sendEmptyMessage(3);
	}

}
