/*
 * Drives an expandable download list whose groups are header strings and whose children are
 * per-group lists of GameInfo tasks. Child rows are inflated from download_item and scaled once
 * with the factors read in the constructor. They are reused through a DownloadViewHolder in the
 * view tag. Each bind fills the progress text and sets the action button from edit mode and
 * download state. It also attaches a new TaskActionListener, which works through the taskManager
 * and context fields. Group headers are plain TextViews built in code and coloured by whether they
 * are the first group.
 */
package com.pelranor.mobconnector.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.List;

public final class DownloadExpandableAdapter extends BaseExpandableListAdapter
{
    private float heightScale;
    private float widthScale;
    /**
     * Package-visible so TaskActionListener can reach it; that listener casts it to
     * DownloadActivity.
     */
    Context context;
    private FadeInImageListener cache;
    /**
     * Indexed in parallel with groups: element i is the List of GameInfo tasks under header i. It
     * therefore needs at least as many elements as groups.
     */
    private List children;
    private DisplayImageOptions displayOptions;
    /**
     * Each element is cast to String in getGroupView.
     */
    private List groups;
    /**
     * The DownloadManager2 singleton, which TaskActionListener uses to cancel, resume, restart or
     * delete tasks.
     */
    DownloadManager2 taskManager;

    /**
     * context must be an Activity. The scale factors are read once here and reused by every
     * row and header.
     */
    public DownloadExpandableAdapter(Context context, List groups, List children)
    {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
        this.cache = ImageConfigHolder.getInstance().getDataStore();
        this.taskManager = DownloadManager2.getInstance();
        this.widthScale = ScreenUtil.getWidthScale((Activity)context);
        this.heightScale = ScreenUtil.getContentHeightScale((Activity)context);
    }

    public final Object getChild(int groupPosition, int childPosition)
    {
        // Two-level lookup: first the group's list, then the task inside it. Positions out of
        // range throw from List.get.
        return ((List)this.children.get(groupPosition)).get(childPosition);
    }

    public final long getChildId(int groupPosition, int childPosition)
    {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Fetched before the view is prepared. A null task leaves a recycled row showing its
        // previous content.
        GameInfo task = (GameInfo)((List)this.children.get(groupPosition)).get(childPosition);
        DownloadViewHolder holder;
        if (convertView == null)
        {
            holder = new DownloadViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.download_item, null);
            holder.container = ((RelativeLayout)convertView.findViewById(R.id.download_item_container));
            holder.icon = ((ImageView)convertView.findViewById(R.id.download_item_icon));
            holder.progressBar = ((ProgressBar)convertView.findViewById(R.id.download_item_pb));
            holder.sizeLabel = ((TextView)convertView.findViewById(R.id.download_item_total_size));
            holder.nameLabel = ((TextView)convertView.findViewById(R.id.download_item_name));
            holder.statusLabel = ((TextView)convertView.findViewById(R.id.download_item_status));
            holder.percentLabel = ((TextView)convertView.findViewById(R.id.download_item_percent));
            holder.actionButton = ((TextView)convertView.findViewById(R.id.download_item_button));
            holder.installHint = ((TextView)convertView.findViewById(R.id.download_install_hint));
            // Scaling happens only on inflation; recycled rows keep the sizes they got then.
            ViewScaler.scaleHeight(holder.container, this.heightScale);
            ViewScaler.scaleLayout(holder.icon, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(holder.progressBar, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(holder.sizeLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(holder.nameLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(holder.statusLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(holder.percentLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(holder.actionButton, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(holder.installHint, this.widthScale, this.heightScale);
            convertView.setTag(holder);
        }else{
            holder = (DownloadViewHolder)convertView.getTag();
        }
        if (task != null)
        {
            ImageLoader.getInstance().displayImage(task.getLogoUrl(), holder.icon, this.displayOptions, this.cache);
            // Visibility is reset on every bind before the state branches, because a recycled row
            // may still have views hidden by a delete or install row.
            holder.sizeLabel.setVisibility(View.GONE);
            holder.nameLabel.setText(task.getName());
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusLabel.setVisibility(View.VISIBLE);
            holder.installHint.setVisibility(View.GONE);
            // Done amount = getApkSize() × getProgress() / 100. For example, 2,000,000 and 25
            // give 500,000, which is shown as the formatted done amount, "/", then the total.
            float f = task.getApkSize() * (task.getProgress() / 100.0F);
            String str = StorageUtils2.formatSize((long)f) + "/" +  StorageUtils2.formatSize(task.getApkSize());
            // The percent text and the bar share getProgress(), which is treated as a 0 to 100
            // value.
            holder.percentLabel.setText(task.getProgress() + "%");
            holder.statusLabel.setText(str);
            holder.progressBar.setProgress(task.getProgress());
            // These are defaults. The state branches below may hide the bar and the percent again
            // or replace the status text.
            holder.percentLabel.setVisibility(View.VISIBLE);
            // isEditMode() wins over any getDownloadState() value. That row offers only deletion and
            // hides the progress bar and percent.
            if (task.isEditMode())
            {
                holder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.actionButton.setText("删除");
                holder.statusLabel.setTextColor(Color.parseColor("#979797"));
                holder.progressBar.setVisibility(View.GONE);
                holder.percentLabel.setVisibility(View.GONE);
            }else if(task.getDownloadState()==2){
            	holder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.actionButton.setText("暂停");
                holder.statusLabel.setTextColor(Color.parseColor("#979797"));
            }else if(task.getDownloadState()==3){
            	holder.statusLabel.setText("暂停中");
            	holder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.actionButton.setText("继续");
                holder.statusLabel.setTextColor(Color.parseColor("#979797"));
            }else if(task.getDownloadState()==5){
            	holder.statusLabel.setText("暂停中");
            	holder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.actionButton.setText("继续");
                holder.statusLabel.setTextColor(Color.parseColor("#ff9c27"));
            }else if(task.getDownloadState()==4){
            	holder.statusLabel.setText("暂停中");
            	holder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.actionButton.setText("继续");
                holder.statusLabel.setTextColor(Color.parseColor("#ff9c27"));
            }else if(task.getDownloadState()==6){
            	holder.progressBar.setVisibility(View.GONE);
                holder.percentLabel.setVisibility(View.GONE);
                holder.statusLabel.setText("大小:"+StorageUtils2.formatSize(task.getApkSize()));
                holder.actionButton.setBackgroundResource(R.drawable.download_btn_install_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.actionButton.setText("安装");
                holder.installHint.setVisibility(View.VISIBLE);
            }
            // A new listener is made on each bind and holds this task object, so a recycled button
            // always acts on the task it currently shows.
            holder.actionButton.setOnClickListener(new TaskActionListener(this,task));
        }
        return convertView;
    }

    public final int getChildrenCount(int groupPosition)
    {
        // Throws if children has no entry for groupPosition.
        return ((List)this.children.get(groupPosition)).size();
    }

    public final Object getGroup(int groupPosition)
    {
        return this.groups.get(groupPosition);
    }

    public final int getGroupCount()
    {
        return this.groups.size();
    }

    public final long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @SuppressWarnings("deprecation")
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // A new TextView is built on each call and convertView is ignored, so headers are never
        // recycled.
        String str = (String)this.groups.get(groupPosition);
        // Base size is 45 px high with 36 px left padding before scaling.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 45);
        TextView header = new TextView(this.context);
        header.setLayoutParams(layoutParams);
        header.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        header.setPadding(36, 0, 0, 0);
        header.setText(str);
        // The one-argument setTextSize reads 10 as scaled pixels.
        header.setTextSize(10.0F);
        // Only the first header gets the gray background with white text; every later header uses
        // blue with green text.
        if (groupPosition == 0)
        {
        	header.setBackgroundColor(this.context.getResources().getColor(R.color.gray));
        	header.setTextColor(this.context.getResources().getColor(R.color.white));
        }
        else
        {
        	header.setBackgroundColor(this.context.getResources().getColor(R.color.blue));
        	header.setTextColor(this.context.getResources().getColor(R.color.green));
        }
        // Uses the factors read in the constructor, the same ones the child rows use.
        ViewScaler.scaleLayout(header, this.widthScale, this.heightScale);
        return header;
    }

    public final boolean hasStableIds()
    {
        // Ids are positions, so they change whenever the lists change.
        return false;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows cannot be selected; interaction goes through each row's action button.
        return false;
    }

    public final void notifyDataSetChanged()
    {
        // Delegates to the base class unchanged.
        super.notifyDataSetChanged();
    }
}
