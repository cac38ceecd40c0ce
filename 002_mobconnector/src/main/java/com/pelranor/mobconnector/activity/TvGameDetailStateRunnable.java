/*
 * Updates the detail screen's push button from a state report about a game. The report matches the
 * shown game if either its id or its TV package name matches.
 */
package com.pelranor.mobconnector.activity;

import com.solratra.baselib.utils.StringUtils;

final class TvGameDetailStateRunnable implements Runnable {

	final TvGameDetailActivity activity;
	private final int state;
	private final int gameId;
	private final String packageName;
	
	TvGameDetailStateRunnable(final TvGameDetailActivity tvgamedetailactivity, int gameId, int state, String packageName)
	{
		this.activity = tvgamedetailactivity;
		this.gameId = gameId;
		this.state = state;
		this.packageName = packageName;
	}
	
	@Override
	public final void run() {
		System.out.println("get id = " + gameId);
		// State 1 sets isTvMode and launch wording. State 0 clears it and sets push wording. Any
		// other state, or a report for another game, changes nothing.
		if(state == 1 && (gameId == activity.gameInfo.getGameId() || activity.gameInfo.getTvPackageName().equals(packageName)))
		{
			activity.isTvMode = true;
			// The button text also depends on StringUtils.isNotEmpty(apkUrl).
			if(StringUtils.isNotEmpty(activity.gameInfo.getApkUrl()))
			{
				activity.pushButton.setText("立即启动游戏");
			}
			else
			{
				activity.pushButton.setText("立即在电视启动游戏");
			}
		}
		else
		if(state == 0 && (gameId == activity.gameInfo.getGameId() || activity.gameInfo.getTvPackageName().equals(packageName)))
		{
			activity.isTvMode = false;
			if(StringUtils.isNotEmpty(activity.gameInfo.getApkUrl()))
			{
				activity.pushButton.setText("推送到电视安装");
			}
			else
			{
				activity.pushButton.setText("推送到电视下载/安装");
			}
		}
	}
}
