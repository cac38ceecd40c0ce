/*
 * Feeds ItemGroup entries to a grid, inflating grid_category_item for each new row and reusing it
 * through a CategoryViewHolder stored in the view tag. New rows have their container height and
 * child layouts scaled by the ScreenUtil factors. Binding loads the group icon through the shared
 * ImageLoader setup from ImageConfigHolder, gives the icon a fixed background and sets the group
 * name.
 */
package com.pelranor.mobconnector.adapter;

import android.annotation.SuppressLint;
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
import com.pelranor.mobconnector.bean.ItemGroup;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.List;

public final class CategoryAdapter extends BaseAdapter
{
    private Activity activity;
    private FadeInImageListener cache;
    private DisplayImageOptions displayOptions;
    /**
     * Each non-null element is cast to ItemGroup in getView. The list must not be null, because
     * getCount reads its size.
     */
    private List items;

    public CategoryAdapter(Activity activity, List items)
    {
        this.activity = activity;
        this.items = items;
        this.displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
        this.cache = ImageConfigHolder.getInstance().getDataStore();
    }

    public final int getCount()
    {
        return this.items.size();
    }

    public final Object getItem(int position)
    {
        // Always null, and getItemId always returns 0, so rows are identified only by position.
        return null;
    }

    public final long getItemId(int position)
    {
        return 0L;
    }

    @SuppressLint("NewApi")
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        CategoryViewHolder holder;
        if (convertView == null)
        {
            holder = new CategoryViewHolder(this);
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.grid_category_item, null);
            holder.title = ((TextView)convertView.findViewById(R.id.category_item_title));
            holder.icon = ((ImageView)convertView.findViewById(R.id.category_item_icon));
            holder.container = ((RelativeLayout)convertView.findViewById(R.id.category_item_container));
            holder.statusIcon = ((ImageView)convertView.findViewById(R.id.category_item_statusIcon));
            float w = ScreenUtil.getWidthScale(this.activity);
            // Read only when a row is first built, so each view is scaled once and then reused as
            // it is.
            float h = ScreenUtil.getContentHeightScale(this.activity);
            ViewScaler.scaleHeight(holder.container, h);
            ViewScaler.scaleLayout(holder.title, w, h);
            ViewScaler.scaleLayout(holder.statusIcon, w, h);
            ViewScaler.scaleLayout(holder.icon, w, h);
            convertView.setTag(holder);
        }else{
        	holder = (CategoryViewHolder)convertView.getTag();
        }
        // A null entry skips binding, and a recycled row keeps its last icon and title.
        ItemGroup group = (ItemGroup)this.items.get(position);
        if (group != null)
        {
            ImageLoader.getInstance().displayImage(group.getGroupIcon(), holder.icon, this.displayOptions, this.cache);
            // Set on every bind, so the background behind the loaded image is the same for each
            // group.
            holder.icon.setBackgroundResource(R.drawable.disconnect_bg);
            holder.title.setText(group.getGroupName());
        }
        return convertView;
    }

    public final void updateItems(List items)
    {
        // Replaces the list reference and rebinds all visible rows.
        this.items = items;
        notifyDataSetChanged();
    }
}
