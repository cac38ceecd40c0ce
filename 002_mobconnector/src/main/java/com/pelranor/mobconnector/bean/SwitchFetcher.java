/*
 * Background thread that runs one GET against the switch URL and, when a body comes back and
 * parses, writes the URL fields of the given switch info into preferences. It reads those fields
 * straight from switchInfo, so the instance must be loaded before start().
 */
package com.pelranor.mobconnector.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelranor.mobconnector.util.RequestFactory;
import com.solratra.baselib.utils.HttpUtils;

/**
 * Asks the switch server for the current switches and URLs, and keeps the URLs in the
 * "SHAREKGAME" preferences that SwitchInfo.loadFromPrefs reads at the next start (those of the
 * fields SwitchInfo opens to this package). Without an answer nothing changes.
 */
final class SwitchFetcher extends Thread {
	private final SwitchInfo switchInfo;
	private final Context context;

	SwitchFetcher(SwitchInfo switchInfo, Context context) {
		this.switchInfo = switchInfo;
		this.context = context;
	}

	@Override
	public void run() {
		// The whole base URL from RequestFactory goes after the '?' as the query; switchUrl must
		// already be set on switchInfo.
		String body = HttpUtils.get(switchInfo.switchUrl + "?" + RequestFactory.getInstance().getBaseUrl());
		// A null body or a body that parse rejects ends the thread with the stored preferences
		// untouched.
		if (body == null || SwitchInfo.parse(body) == null) {
			return;
		}
		// The sixteen keys go through one editor; commit() writes them synchronously on this
		// background thread, so the main thread does not wait for the disk.
		SharedPreferences.Editor edit = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).edit();
		edit.putString("SHARE_SWITCH_URL", switchInfo.switchUrl);
		edit.putString("SHARE_GAMELIST_URL", switchInfo.gameListUrl);
		edit.putString("SHARE_GAMEPAD_URL", switchInfo.gamepadUrl);
		edit.putString("SHARE_GAMETYPE_URL", switchInfo.gameTypeUrl);
		edit.putString("SHARE_GAMEINFO_URL", switchInfo.gameInfoUrl);
		edit.putString("SHARE_JUMP_URL", switchInfo.jumpUrl);
		edit.putString("SHARE_LAYOUT_URL", switchInfo.layoutUrl);
		edit.putString("SHARE_SO_URL", switchInfo.soUrl);
		edit.putString("SHARE_LOG_URL", switchInfo.logUrl);
		edit.putString("SHARE_TVLOG_URL", switchInfo.tvLogUrl);
		edit.putString("SHARE_SDKLOG_URL", switchInfo.sdkLogUrl);
		edit.putString("SHARE_TOPIC_URL", switchInfo.topicUrl);
		edit.putString("SHARE_UPDATE_URL", switchInfo.updateUrl);
		edit.putString("SHARE_GETGAMES_URL", switchInfo.getGamesUrl);
		edit.putString("SHARE_FIND_URL", switchInfo.findUrl);
		edit.putString("SHARE_HANDBUY_URL", switchInfo.handBuyUrl);
		edit.commit();
	}
}
