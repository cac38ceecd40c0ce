/*
 * Lists DeviceInfo2 devices. Each row shows a title, a subtitle and one button whose text,
 * colours, tag and click listener follow the device's connected flag and, when it is not
 * connected, whether it is a TV. Rows are inflated from tv_item, scaled once and reused through a
 * TvViewHolder in the view tag. ConnectClickListener and DisconnectClickListener handle the
 * clicks. They read the package-visible items and activity fields to find the device and to call
 * back into the screen.
 */
package com.pelranor.mobconnector.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.List;

public final class TvListAdapter extends BaseAdapter
{
    /**
     * Read by position in getView and by the click listeners at click time; updateItems replaces
     * it as a whole.
     */
    List items;
    /**
     * ConnectClickListener casts it to ConnectActivity.
     */
    Activity activity;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row bound last.
     */
    private TvViewHolder holder;

    public TvListAdapter(Activity activity, List items)
    {
        this.activity=activity;
        this.items=items;
    }

    public final void updateItems(List items)
    {
        this.items=items;
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        holder=null;
        if(convertView==null)
        {
            holder=new TvViewHolder(this);
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView=inflater.inflate(R.layout.tv_item, null);
            holder.container = ((RelativeLayout)convertView.findViewById(R.id.tv_container));
            holder.actionContainer = ((RelativeLayout)convertView.findViewById(R.id.tv_action_container));
            holder.title = ((TextView)convertView.findViewById(R.id.tv_tv_name));
            holder.icon = ((ImageView)convertView.findViewById(R.id.tv_tv_icon));
            holder.subtitle = ((TextView)convertView.findViewById(R.id.tv_boss_id));
            holder.actionButton = ((Button)convertView.findViewById(R.id.tv_btn_connect_tv));
            float wr=ScreenUtil.getWidthScale(activity);
            float hr=ScreenUtil.getContentHeightScale(activity);
            // Only the action container's height is scaled, not the outer container's, and only
            // for new rows.
            ViewScaler.scaleHeight(holder.actionContainer, hr);
            ViewScaler.scaleLayout(holder.title, wr, hr);
            ViewScaler.scaleLayout(holder.icon, wr, hr);
            ViewScaler.scaleLayout(holder.subtitle, wr, hr);
            ViewScaler.scaleLayout(holder.actionButton, wr, hr);
            convertView.setTag(holder);
        }else
        {
            holder=(TvViewHolder)convertView.getTag();
        }
        // A null device binds nothing, and a recycled row keeps its last text and button.
        if(items.get(position)!=null)
        {
            holder.title.setText(((DeviceInfo2)items.get(position)).getTitle());
            holder.subtitle.setText(((DeviceInfo2)items.get(position)).getSubtitle());
            if(((DeviceInfo2)items.get(position)).isConnected())
            {
                holder.actionButton.setText("断开");
                holder.actionButton.setBackgroundResource(R.drawable.disconnect_bg);
                holder.actionButton.setTextColor(Color.parseColor("#979797"));
                // Tag 0 marks the button as disconnect, and tag 1 marks it as connect.
                holder.actionButton.setTag(0);
                // A new listener is made on each bind with the current position. It looks the
                // device up again when clicked.
                holder.actionButton.setOnClickListener(new DisconnectClickListener(this,position));
            }else
            {
            	// Unconnected TVs and phones differ only in the button's background and text
            	// colour.
            	if(((DeviceInfo2)items.get(position)).isTv()){
            		holder.actionButton.setBackgroundResource(R.drawable.connect_bg);
	                holder.actionButton.setTextColor(Color.parseColor("#f8a131"));
            	}else{
            		holder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
	                holder.actionButton.setTextColor(Color.parseColor("#6bc810"));
            	}
            	holder.actionButton.setText("连接");
            	holder.actionButton.setTag(1);
                holder.actionButton.setOnClickListener(new ConnectClickListener(this,position));
            }  
        }
        return convertView;
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int position)
    {
        return null;
    }

    public final long getItemId(int position)
    {
        return 0L;
    }
}
