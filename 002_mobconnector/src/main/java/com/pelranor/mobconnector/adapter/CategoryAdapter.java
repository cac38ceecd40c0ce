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

/**
 * Grid adapter for ItemGroup entries, showing each group's icon and name.
 */
public final class CategoryAdapter extends BaseAdapter
{
    private Activity activity;
    private FadeInImageListener cache;
    private DisplayImageOptions displayOptions;
    private List items;

    public CategoryAdapter(Activity paramActivity, List paramList)
    {
        this.activity = paramActivity;
        this.items = paramList;
        // Fetched once per adapter and shared by all rows.
        this.displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
        this.cache = ImageConfigHolder.getInstance().getDataStore();
    }

    public final int getCount()
    {
        return this.items.size();
    }

    /**
     * Always null, and getItemId is always 0, so entries cannot be read back through these.
     */
    public final Object getItem(int paramInt)
    {
        return null;
    }

    public final long getItemId(int paramInt)
    {
        return 0L;
    }

    @SuppressLint("NewApi")
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        CategoryViewHolder localCategoryViewHolder;
        // Lookup and scaling run only for a newly inflated view. statusIcon is scaled here but
        // never set during binding.
        if (paramView == null)
        {
            localCategoryViewHolder = new CategoryViewHolder(this);
            paramView = LayoutInflater.from(this.activity).inflate(R.layout.grid_category_item, null);
            localCategoryViewHolder.title = ((TextView)paramView.findViewById(R.id.category_item_title));
            localCategoryViewHolder.icon = ((ImageView)paramView.findViewById(R.id.category_item_icon));
            localCategoryViewHolder.container = ((RelativeLayout)paramView.findViewById(R.id.category_item_container));
            localCategoryViewHolder.statusIcon = ((ImageView)paramView.findViewById(R.id.category_item_statusIcon));
            float f1 = ScreenUtil.getWidthScale(this.activity);
            float f2 = ScreenUtil.getContentHeightScale(this.activity);
            ViewScaler.scaleHeight(localCategoryViewHolder.container, f2);
            ViewScaler.scaleLayout(localCategoryViewHolder.title, f1, f2);
            ViewScaler.scaleLayout(localCategoryViewHolder.statusIcon, f1, f2);
            ViewScaler.scaleLayout(localCategoryViewHolder.icon, f1, f2);
            paramView.setTag(localCategoryViewHolder);
        }else{
        	localCategoryViewHolder = (CategoryViewHolder)paramView.getTag();
        }
        ItemGroup localItemGroup = (ItemGroup)this.items.get(paramInt);
        // A null entry leaves a recycled view with the previous group's icon and title.
        if (localItemGroup != null)
        {
            ImageLoader.getInstance().displayImage(((ItemGroup)this.items.get(paramInt)).getGroupIcon(), localCategoryViewHolder.icon, this.displayOptions, this.cache);
            // The background is reapplied on every bind, so every icon sits on disconnect_bg
            // regardless of group.
            localCategoryViewHolder.icon.setBackgroundResource(R.drawable.disconnect_bg);
            localCategoryViewHolder.title.setText(localItemGroup.getGroupName());
        }
        return paramView;
    }

    /**
     * Replaces the list reference and redraws.
     */
    public final void updateItems(List paramList)
    {
        this.items = paramList;
        notifyDataSetChanged();
    }
}
