/*
 * List adapter that shows each AppInfo2 in apps as a row with its name, an image and a formatted
 * size. Rows use the view-holder pattern. A new row is inflated, its views are found and scaled to
 * the screen once, and the holder is stored as the row's tag; recycled rows reuse that holder.
 * setApps swaps in another list and asks the list view to redraw.
 */
package com.pelranor.mobconnector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.AppInfo2;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.List;

/**
 * 应用列表的adapter
 *
 */
public final class AppListAdapter2 extends BaseAdapter {

    private Activity activity;
    /**
     * Entries must be AppInfo2 or null; getView casts each non-null entry.
     */
    private List apps;
    private DisplayImageOptions displayOptions;
    private FadeInImageListener imageLoadListener;

    /**
     * The list is kept by reference, so later changes to it appear after notifyDataSetChanged. A
     * null list makes getCount throw.
     */
    public AppListAdapter2(Activity activity, List apps) {
        this.activity = activity;
        this.apps = apps;
        this.displayOptions = ImageConfigHolder.getInstance()
                .getDisplayOptions();
        this.imageLoadListener = ImageConfigHolder.getInstance().getDataStore();
    }

    public final void setApps(List apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.apps.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers cannot get items
     * or stable ids through the adapter.
     */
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
        AppViewHolder2 holder;
        if (convertView == null) {
            holder = new AppViewHolder2(
                    this);
            // With no parent, the layout params on the root of item_app2 are not applied, and the
            // list view gives the row its own defaults.
            convertView = LayoutInflater.from(this.activity).inflate(
                    R.layout.item_app2, null);
            holder.root = (RelativeLayout) convertView
                    .findViewById(R.id.item_app_root);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.app_icon);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.app_name);
            holder.badgeIcon = (ImageView) convertView
                    .findViewById(R.id.app_badge);
            holder.versionText = (TextView) convertView
                    .findViewById(R.id.app_version_text);
            holder.sizeText = (TextView) convertView
                    .findViewById(R.id.app_size_text);
            // Scale factors are read once for each newly inflated row, not on each rebind.
            float w = ScreenUtil.getWidthScale(this.activity);
            float h = ScreenUtil.getContentHeightScale(this.activity);
            ViewScaler.scaleHeight(holder.root, h);
            ViewScaler.scaleLayout(holder.icon, w, h);
            ViewScaler.scaleLayout(holder.nameText, w, h);
            ViewScaler
                    .scaleLayout(holder.actionButton, w, h);
            ViewScaler.scaleLayout(holder.badgeIcon, w, h);
            ViewScaler.scaleLayout(holder.versionText, w, h);
            ViewScaler.scaleLayout(holder.sizeText, w, h);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder2) convertView
                    .getTag();
        }
        // A null entry skips binding, so a recycled row keeps the name, image and size from its
        // earlier position.
        if (this.apps.get(position) != null) {
            holder.nameText.setText(""
                    + ((AppInfo2) this.apps.get(position)).getAppName());
            // The row image is loaded asynchronously from the getDescription value, used as the
            // image URI.
            ImageLoader.getInstance().displayImage(
                    ((AppInfo2) this.apps.get(position)).getDescription(),
                    holder.icon, this.displayOptions,
                    this.imageLoadListener);

            holder.sizeText
                    .setText(""
                            + StorageUtils2.formatSize(((AppInfo2) this.apps.get(position))
                            .getFileSize()));
        }
        return convertView;
    }

}
