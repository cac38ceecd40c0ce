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

/**
 * Grid adapter for GameInfo items. The constructor flag picks which field feeds the size label.
 */
public final class AppListAdapter extends BaseAdapter
{
    private Activity activity;
    private FadeInImageListener cache;
    private DisplayImageOptions displayOptions;
    private List items;
    private boolean showSize;

    public AppListAdapter(Activity paramActivity, List paramList, boolean paramBoolean)
    {
        this.activity = paramActivity;
        this.items = paramList;
        // Display options and listener are fetched once per adapter and reused for every row.
        this.displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
        this.cache = ImageConfigHolder.getInstance().getDataStore();
        this.showSize = paramBoolean;
    }

    public final int getCount()
    {
        return this.items.size();
    }

    /**
     * Always null, and getItemId is always 0. Callers read entries through getItems() instead.
     */
    public final Object getItem(int paramInt)
    {
        return null;
    }

    public final long getItemId(int paramInt)
    {
        return 0L;
    }

    /**
     * Returns the list reference the adapter reads from, not a copy.
     */
    public final List getItems()
    {
        return this.items;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        AppViewHolder localAppViewHolder;
        // Views are looked up and scaled only on first inflation. A recycled view brings its
        // holder in its tag.
        if (paramView == null)
        {
            localAppViewHolder = new AppViewHolder(this);
            paramView = LayoutInflater.from(this.activity).inflate(R.layout.app_grid_item, null);
            localAppViewHolder.container = ((RelativeLayout)paramView.findViewById(R.id.app_item_container));
            localAppViewHolder.icon = ((ImageView)paramView.findViewById(R.id.app_item_icon));
            localAppViewHolder.nameLabel = ((TextView)paramView.findViewById(R.id.app_item_name));
            localAppViewHolder.descLabel = ((TextView)paramView.findViewById(R.id.app_item_desc));
            localAppViewHolder.sizeLabel = ((TextView)paramView.findViewById(R.id.app_item_playtime));
            localAppViewHolder.extraLabel = ((TextView)paramView.findViewById(R.id.app_item_playcount));
            localAppViewHolder.countLabel = ((TextView)paramView.findViewById(R.id.app_item_download_count));
            localAppViewHolder.statusIcon = ((ImageView)paramView.findViewById(R.id.app_item_statusIcon));
            float f1 = ScreenUtil.getWidthScale(this.activity);
            float f2 = ScreenUtil.getContentHeightScale(this.activity);
            ViewScaler.scaleHeight(localAppViewHolder.container, f2);
            ViewScaler.scaleLayout(localAppViewHolder.icon, f1, f2);
            ViewScaler.scaleLayout(localAppViewHolder.nameLabel, f1, f2);
            ViewScaler.scaleLayout(localAppViewHolder.descLabel, f1, f2);
            ViewScaler.scaleLayout(localAppViewHolder.sizeLabel, f1, f2);
            ViewScaler.scaleLayout(localAppViewHolder.extraLabel, f1, f2);
            ViewScaler.scaleLayout(localAppViewHolder.countLabel, f1, f2);
            ViewScaler.scaleLayout(localAppViewHolder.statusIcon, f1, f2);
            paramView.setTag(localAppViewHolder);
        }else{
        	localAppViewHolder = (AppViewHolder)paramView.getTag();
        }
        GameInfo localGameInfo = (GameInfo)this.items.get(paramInt);
        // A null entry leaves a recycled view showing the previous item's content.
        if (localGameInfo != null)
        {
            ImageLoader.getInstance().displayImage(((GameInfo)this.items.get(paramInt)).getLogoUrl(), localAppViewHolder.icon, this.displayOptions, this.cache);
            localAppViewHolder.nameLabel.setText(localGameInfo.getName());
            // With showSize, getControlMode() feeds formatSize; otherwise getCreateTime() does.
            // Zero in either field shows the loading placeholder instead of a size.
            if (this.showSize)
            {
            	if (localGameInfo.getControlMode() != 0)
	                localAppViewHolder.sizeLabel.setText(StorageUtils2.formatSize(localGameInfo.getControlMode()));
	            else
	                localAppViewHolder.sizeLabel.setText("正在获取...");
            }else if(localGameInfo.getCreateTime()!=0){
                localAppViewHolder.sizeLabel.setText(StorageUtils2.formatSize(localGameInfo.getCreateTime()));
            }else{
            	localAppViewHolder.sizeLabel.setText("正在获取...");
            }
            // Tips are shown only when com.d.a.e.f.b returns true for them. Otherwise the
            // placeholder text is used.
            if(com.d.a.e.f.b(localGameInfo.getTips())){
            	localAppViewHolder.descLabel.setText(localGameInfo.getTips());
            }else{
            	 localAppViewHolder.descLabel.setText("正在获取...");
            }
        }
        return paramView;
    }

    /**
     * Swaps in the new list reference and redraws, after which the old list is no longer read.
     */
    public final void updateItems(List paramList)
    {
        this.items = paramList;
        notifyDataSetChanged();
    }

    public final void setGameList(List paramList)
    {
        updateItems(paramList);
    }
}
