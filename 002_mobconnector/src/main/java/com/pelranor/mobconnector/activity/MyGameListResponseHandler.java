package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.JsonParser;

import java.util.List;

final class MyGameListResponseHandler extends com.b.a.a.g
{
	MyGameListResponseHandler(MyGameActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void a(byte[] arg0)
	{
		final String data = new String(arg0);
		MyGameActivity.hideLoading(activity);
		List<GameInfo> gameList = JsonParser.parseGameList(data);
		if (gameList != null)
		{
			activity.allGames.clear();
			activity.allGames.addAll(gameList);
			activity.gamesAll.clear();
			activity.gamesTop.clear();
			activity.gamesNewest.clear();
			activity.gamesFree.clear();
			for(int i = 0 ; i < activity.allGames.size() ; i++)
        	{
				if(activity.allGames.get(i).getCategory() == 1)
				{
					activity.gamesAll.add(activity.allGames.get(i));
				}
        		else if(activity.allGames.get(i).getCategory() == 2)
				{
        			activity.gamesTop.add(activity.allGames.get(i));
				}
				else if(activity.allGames.get(i).getCategory() == 3)
				{
					activity.gamesNewest.add(activity.allGames.get(i));
				}
				else if(activity.allGames.get(i).getCategory() == 4)
				{
					activity.gamesFree.add(activity.allGames.get(i));
				}
        	}
			if (activity.selectedTab == 0)
			{
				activity.gameAdapter.setGameList(activity.gamesAll);
			} else if (activity.selectedTab == 1)
			{
				activity.gameAdapter.setGameList(activity.gamesNewest);
			}else if (activity.selectedTab == 2)
			{
				activity.gameAdapter.setGameList(activity.gamesTop);
			}else if (activity.selectedTab == 3)
			{
				activity.gameAdapter.setGameList(activity.gamesFree);
			}
		}
	}

	@Override
	public final void b()
	{
		MyGameActivity.onLoadFailed(activity);
	}

	final MyGameActivity activity;
}
