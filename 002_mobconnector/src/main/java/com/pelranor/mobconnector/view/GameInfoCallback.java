package com.pelranor.mobconnector.view;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.GameJsonParser;

final class GameInfoCallback extends com.b.a.a.g {
	final ConnectDialog dialog;

	GameInfoCallback(ConnectDialog aDialog) {
		dialog = aDialog;
	}

	/**
	 * Only the icon URL is copied into the dialog's gameInfo. A null parse leaves the icon
	 * unloaded.
	 */
	@Override
	public final void a(byte[] content) {
		String data = new String(content);
		GameInfo gameInfo = GameJsonParser.parseGameInfo(data);
		if (gameInfo != null) {
			dialog.gameInfo.setIconUrl(gameInfo.getIconUrl());
			com.c.a.b.f.a().a(dialog.gameInfo.getIconUrl(),dialog.iconView, dialog.imageOptions,dialog.imageListener);
		}
	}

	@Override
	public final void b() {
		dialog.loadIcon();
	}
}
