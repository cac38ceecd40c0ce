/*
 * Feeds a grid of GameInfo entries to an adapter view, inflating app_grid_item for each new row
 * and reusing it through an AppViewHolder kept in the view's tag. A new row's children are resized
 * once by the ScreenUtil width and content-height factors. Binding loads the logo through the
 * shared ImageLoader, using options and a listener from ImageConfigHolder. It then fills the name,
 * a size chosen by the isPhone flag, and the type name. The list is replaced as a whole through
 * updateItems or setGameList, and both trigger a rebind.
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
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.List;
import com.solratra.baselib.utils.StringUtils;

public final class AppListAdapter extends BaseAdapter
{
    private Activity activity;
    private FadeInImageListener cache;
    private DisplayImageOptions displayOptions;
    /**
     * Read by position, and each non-null element is cast to GameInfo in getView. It must not be
     * null, because getCount calls size() on it.
     */
    private List items;
    /**
     * Fixed at construction; it picks which size field of GameInfo every row shows.
     */
    private boolean isPhone;

    public AppListAdapter(Activity activity, List items, boolean isPhone)
    {
        this.activity = activity;
        this.items = items;
        // Options and listener come from the ImageConfigHolder singleton, so CategoryAdapter and
        // DownloadExpandableAdapter load images with the same setup.
        this.displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
        this.cache = ImageConfigHolder.getInstance().getDataStore();
        this.isPhone = isPhone;
    }

    public final int getCount()
    {
        return this.items.size();
    }

    public final Object getItem(int position)
    {
        // Always null, and getItemId always returns 0; the backing list is reached through
        // getItems() instead.
        return null;
    }

    public final long getItemId(int position)
    {
        return 0L;
    }

    public final List getItems()
    {
        return this.items;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        AppViewHolder holder;
        if (convertView == null)
        {
            holder = new AppViewHolder(this);
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.app_grid_item, null);
            holder.container = ((RelativeLayout)convertView.findViewById(R.id.app_item_container));
            holder.icon = ((ImageView)convertView.findViewById(R.id.app_item_icon));
            holder.nameLabel = ((TextView)convertView.findViewById(R.id.app_item_name));
            holder.descLabel = ((TextView)convertView.findViewById(R.id.app_item_desc));
            holder.sizeLabel = ((TextView)convertView.findViewById(R.id.app_item_playtime));
            holder.extraLabel = ((TextView)convertView.findViewById(R.id.app_item_playcount));
            holder.countLabel = ((TextView)convertView.findViewById(R.id.app_item_download_count));
            holder.statusIcon = ((ImageView)convertView.findViewById(R.id.app_item_statusIcon));
            // The factors are read only for a newly inflated row. A recycled row keeps the sizes
            // it was given when it was made.
            float w = ScreenUtil.getWidthScale(this.activity);
            float h = ScreenUtil.getContentHeightScale(this.activity);
            ViewScaler.scaleHeight(holder.container, h);
            ViewScaler.scaleLayout(holder.icon, w, h);
            ViewScaler.scaleLayout(holder.nameLabel, w, h);
            ViewScaler.scaleLayout(holder.descLabel, w, h);
            ViewScaler.scaleLayout(holder.sizeLabel, w, h);
            ViewScaler.scaleLayout(holder.extraLabel, w, h);
            ViewScaler.scaleLayout(holder.countLabel, w, h);
            ViewScaler.scaleLayout(holder.statusIcon, w, h);
            // The else branch reads this tag back, so every view this adapter returns carries an
            // AppViewHolder.
            convertView.setTag(holder);
        }else{
        	holder = (AppViewHolder)convertView.getTag();
        }
        GameInfo game = (GameInfo)this.items.get(position);
        // A null entry binds nothing, so a recycled row keeps the content it last showed.
        if (game != null)
        {
            // Issued on every bind, including recycled rows, so the icon follows the logo of the
            // current position.
            ImageLoader.getInstance().displayImage(game.getLogoUrl(), holder.icon, this.displayOptions, this.cache);
            holder.nameLabel.setText(game.getName());
            // With isPhone, getApkSize() feeds formatSize; otherwise getTvSize() does.
            // Zero in either field shows the loading placeholder instead of a size.
            if (this.isPhone)
            {
            	if (game.getApkSize() != 0)
	                holder.sizeLabel.setText(StorageUtils2.formatSize(game.getApkSize()));
	            else
	                holder.sizeLabel.setText("正在获取...");
            }else if(game.getTvSize()!=0){
                holder.sizeLabel.setText(StorageUtils2.formatSize(game.getTvSize()));
            }else{
            	holder.sizeLabel.setText("正在获取...");
            }
            // The type name is shown only when StringUtils.isNotEmpty returns true for it. Otherwise the
            // placeholder text is used.
            if(StringUtils.isNotEmpty(game.getTypeName())){
            	holder.descLabel.setText(game.getTypeName());
            }else{
            	 holder.descLabel.setText("正在获取...");
            }
        }
        return convertView;
    }

    public final void updateItems(List items)
    {
        // The new list is kept by reference. Later changes to it appear only after another notify
        // call.
        this.items = items;
        notifyDataSetChanged();
    }

    public final void setGameList(List games)
    {
        // Same effect as updateItems.
        updateItems(games);
    }
}
