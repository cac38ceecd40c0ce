/*
 * Gallery adapter that shows each Option in items as an image loaded from its value. getView
 * builds a new ImageView on every call rather than reusing convertView. It starts an asynchronous
 * load with the shared display options and listener, and sizes the view to wrap its content.
 */
package com.pelranor.mobconnector.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.bean.Option;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.ImageConfigHolder;

import java.util.List;

/**
 * 游戏详情中游戏截图的adapter
 * 
 * 
 */
public final class GalleryAdapter extends BaseAdapter {

	private Activity activity;
	private List items;
	private DisplayImageOptions displayOptions;
	private FadeInImageListener imageLoadListener;

	public GalleryAdapter(Activity activity, List shots) {
		this.activity = activity;
		this.items = shots;
		this.displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
		this.imageLoadListener = ImageConfigHolder.getInstance().getDataStore();
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = new ImageView(this.activity);
		ImageLoader.getInstance().displayImage(((Option) this.items.get(position)).getValue(), view, this.displayOptions,
				this.imageLoadListener);
		// Keeps the image's aspect ratio when wrap-content bounds are resolved.
		view.setAdjustViewBounds(true);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
