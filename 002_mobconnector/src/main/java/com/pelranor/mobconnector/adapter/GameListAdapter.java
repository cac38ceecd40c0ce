/*
 * List adapter that shows each DeviceInfo2 in games as a row with an image, a name and an action
 * button, using the view-holder pattern. Unlike the app adapters, it gets its options from
 * ImageConfigHolder.createDisplayOptions rather than the shared instance. The button's listener is
 * replaced on every bind with one holding the current position, so a recycled row acts for its new
 * entry. setGames swaps in another list and redraws.
 */
package com.pelranor.mobconnector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.List;

/**
 * 游戏列表adapter
 * 
 * 
 */
public final class GameListAdapter extends BaseAdapter {

	/**
	 * Package-private because GameClickListener reads activity and games when its button is
	 * tapped.
	 */
	Activity activity;
	List games;
	private DisplayImageOptions displayOptions;
	private FadeInImageListener imageLoadListener;

	public GameListAdapter(Activity activity, List games) {
		this.activity = activity;
		this.games = games;
		this.displayOptions = ImageConfigHolder.createDisplayOptions();
		this.imageLoadListener = ImageConfigHolder.getInstance().getDataStore();
	}

	public final void setGames(List games) {
		this.games = games;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return this.games.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		GameViewHolder holder;
		if (convertView == null) {
			holder = new GameViewHolder(this);
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_game,
					null);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.item_game_root);
			holder.panel = (RelativeLayout) convertView.findViewById(R.id.item_game_holder);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_game_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_game_icon);
			holder.image = (ImageView) convertView.findViewById(R.id.item_game_image);
			holder.actionButton = (Button) convertView.findViewById(R.id.item_game_action_button);
			float w = ScreenUtil.getWidthScale(this.activity);
			float h = ScreenUtil.getContentHeightScale(this.activity);
			// Only panel is height-scaled. root is found but not scaled, and icon is scaled but
			// gets no data in this file.
			ViewScaler.scaleHeight(holder.panel, h);
			ViewScaler.scaleLayout(holder.titleText, w, h);
			ViewScaler.scaleLayout(holder.icon, w, h);
			ViewScaler.scaleLayout(holder.image, w, h);
			ViewScaler.scaleLayout(holder.actionButton, w, h);
			convertView.setTag(holder);
		} else {
			holder = (GameViewHolder) convertView.getTag();
		}
		// A null entry skips binding, so a recycled row keeps its earlier image, title and click
		// listener, which still points at the earlier position.
		if (this.games.get(position) != null) {
			ImageLoader.getInstance().displayImage(((DeviceInfo2) this.games.get(position)).getImageUrl(), holder.image, this.displayOptions,
					this.imageLoadListener);
			holder.titleText.setText(((DeviceInfo2) this.games.get(position)).getName());
			holder.actionButton.setOnClickListener(new GameClickListener(this, position));
		}
		return convertView;
	}
}
