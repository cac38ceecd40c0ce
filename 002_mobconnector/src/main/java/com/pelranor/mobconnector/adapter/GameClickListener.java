/*
 * Click handler for a GameListAdapter row's action button. It passes the DeviceInfo2 at its stored
 * position to showGameDialog, so the adapter's activity must be a ConnectActivity or the cast
 * throws.
 */
package com.pelranor.mobconnector.adapter;

import android.view.View;

import com.pelranor.mobconnector.activity.ConnectActivity;
import com.pelranor.mobconnector.bean.DeviceInfo2;

/**
 * 游戏列表的item的操作按钮的点击响应
 * 
 * 
 */
final class GameClickListener implements View.OnClickListener {
	final GameListAdapter adapter;
	private final int position;

	GameClickListener(GameListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		((ConnectActivity) this.adapter.activity).showGameDialog((DeviceInfo2) this.adapter.games.get(this.position));
	}
}
