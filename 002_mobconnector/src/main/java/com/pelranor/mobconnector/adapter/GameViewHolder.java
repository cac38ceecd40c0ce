/*
 * Holds the views of one GameListAdapter row, found once and stored as the row's tag. root and
 * icon are assigned but never bound to data.
 */
package com.pelranor.mobconnector.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class GameViewHolder {
	public RelativeLayout root;
	public RelativeLayout panel;
	public TextView titleText;
	public ImageView image;
	public Button actionButton;
	public ImageView icon;
	final GameListAdapter owner;

	GameViewHolder(GameListAdapter owner) {
		this.owner = owner;
	}
}
