package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.b.a.a.g;
import com.pelranor.mobconnector.util.JsonParser;

final class SearchResultCallback extends g {

	final GameSearchActivity activity;

	SearchResultCallback(GameSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(byte[] response) {
		// Decoded with the platform default charset, which is UTF-8 on Android.
		String resultString = new String(response);
		activity.games = JsonParser.parseGameList(resultString);
		// A null or empty list takes the no-result path.
		if (activity.games == null || activity.games.size() == 0) {
			GameSearchActivity.access$1500(activity);
		} else if (activity.games.size() > 0) {
			GameSearchActivity.access$1600(activity);
			// For 3 games this gives 共找到"3 "个相关游戏.
			activity.statusText.setText("共找到\"" + activity.games.size()
					+ " \"个相关游戏");
			activity.resultAdapter.setGames(activity.games);
		}
	}

	@Override
	public final void b() {
		Toast.makeText(activity, "搜索失败", Toast.LENGTH_SHORT).show();
	}
}
