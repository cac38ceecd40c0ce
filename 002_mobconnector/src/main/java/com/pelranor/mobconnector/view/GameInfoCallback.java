/*
 * Handles the reply to the icon request made by ConnectDialog.loadIcon. On success it parses the
 * game info, copies its logo URL into the dialog's gameInfo and shows it. On failure it calls
 * loadIcon again.
 */
package com.pelranor.mobconnector.view;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

final class GameInfoCallback extends AsyncHttpResponseHandler {
	final ConnectDialog dialog;

	GameInfoCallback(ConnectDialog aDialog) {
		dialog = aDialog;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] content) {
		// The bytes are decoded with the platform's default charset before JSON parsing.
		String data = new String(content);
		GameInfo gameInfo = JsonParser.parseGameInfo(data);
		// A reply that does not parse to a GameInfo leaves the icon and its URL unchanged.
		if (gameInfo != null) {
			dialog.gameInfo.setIconUrl(gameInfo.getLogoUrl());
			ImageLoader.getInstance().displayImage(dialog.gameInfo.getIconUrl(),dialog.iconView, dialog.imageOptions,dialog.imageListener);
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// loadIcon sends the request again as long as the icon URL is still empty, so each failure
		// starts a new attempt.
		dialog.loadIcon();
	}
}
