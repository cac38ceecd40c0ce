package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.pelranor.mobconnector.util.JsonParser;

/**
 * Parses the game-info response into activity.game. A null result closes the activity with a
 * toast; otherwise message 2 binds the game.
 */
final class PlayMouseDataListener extends com.b.a.a.g {
	
	final PlayMouseActivity activity;
	
	PlayMouseDataListener(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	@Override
	public final void a(byte[] bytes) {
		String text = new String(bytes);
		activity.game = JsonParser.parseGameInfo(text);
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

	/**
	 * A failed request switches the loading dialog to its error state via message 3.
	 */
	@Override
	public final void b() {
		activity.uiHandler.sendEmptyMessage(3);
	}

}
