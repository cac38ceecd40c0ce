package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.JsonParser;

import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

final class MyGameListResponseHandler extends AsyncHttpResponseHandler
{
	MyGameListResponseHandler(MyGameActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] arg0)
	{
		final String data = new String(arg0);
		MyGameActivity.showGameList(activity);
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
				if(activity.allGames.get(i).getGameType() == 1)
				{
					activity.gamesAll.add(activity.allGames.get(i));
				}
        		else if(activity.allGames.get(i).getGameType() == 2)
				{
        			activity.gamesTop.add(activity.allGames.get(i));
				}
				else if(activity.allGames.get(i).getGameType() == 3)
				{
					activity.gamesNewest.add(activity.allGames.get(i));
				}
				else if(activity.allGames.get(i).getGameType() == 4)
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
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		MyGameActivity.showLoadError(activity);
	}

	final MyGameActivity activity;
}
