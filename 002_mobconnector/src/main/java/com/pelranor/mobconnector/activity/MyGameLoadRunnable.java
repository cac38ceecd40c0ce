package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.JsonParser;

import java.util.List;
import com.solratra.baselib.utils.StringUtils;

final class MyGameLoadRunnable implements Runnable
{
	MyGameLoadRunnable(MyGameActivity activity, String data)
	{
		this.activity = activity;
		this.data = data;
	}

	@Override
	public final void run()
	{
		if (data != null)
		{
			System.out.print("mygame:--------" + data);
			List<GameInfo> gameList = JsonParser.parseGameList(data);
			if (gameList != null)
			{
				activity.allGames.addAll(gameList);
				String games = "";
				for (int i = 0; i < gameList.size(); i++)
				{
					games += gameList.get(i).getGameId() + ",";
				}
				if (StringUtils.isNotEmpty(games))
				{
					// drop the trailing comma
					games = games.substring(0, games.length() - 1);
					MyGameActivity.loadGamesByIds(activity, games);
				} else
				{
					activity.showEmptyView();
				}
			} else
			{
				activity.showEmptyView();
			}
		} else
		{
			activity.showEmptyView();
		}
	}

	final MyGameActivity activity;
	private final String data;
}
