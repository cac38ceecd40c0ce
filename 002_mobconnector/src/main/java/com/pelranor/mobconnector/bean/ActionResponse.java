/*
 * Holder for a topic page's action code and two untyped lists; getMediaInfos returns the game list
 * and getAppInfos the app list, so a reader checks getAction to know which one is set.
 */
package com.pelranor.mobconnector.bean;

import java.util.List;

/**
 * A topic page: action 1 carries games, any other action carries apps. The list not carried stays
 * null.
 */
public class ActionResponse {
	private int action;
	private List gameList;
	private List appList;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public List getMediaInfos() {
		return gameList;
	}

	public void setGameList(List gameList) {
		this.gameList = gameList;
	}

	public List getAppInfos() {
		return appList;
	}

	public void setAppList(List appList) {
		this.appList = appList;
	}
}
