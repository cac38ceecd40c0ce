package com.pelranor.mobconnector.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

/**
 * Expandable list of download tasks. groups holds header strings and children holds GameInfo
 * lists, where children.get(i) belongs to groups.get(i).
 */
public final class DownloadExpandableAdapter extends BaseExpandableListAdapter
{
    private float heightScale;
    private float widthScale;
    Context context;
    private FadeInImageListener cache;
    private List children;
    private DisplayImageOptions displayOptions;
    private List groups;
    DownloadManager2 taskManager;

    /**
     * paramContext must be an Activity. The scale factors are read once here and reused by every
     * row and header.
     */
    public DownloadExpandableAdapter(Context paramContext, List paramList1, List paramList2)
    {
        this.context = paramContext;
        this.groups = paramList1;
        this.children = paramList2;
        this.displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
        this.cache = ImageConfigHolder.getInstance().getDataStore();
        this.taskManager = DownloadManager2.getInstance();
        this.widthScale = ScreenUtil.getWidthScale((Activity)paramContext);
        this.heightScale = ScreenUtil.getContentHeightScale((Activity)paramContext);
    }

    /**
     * Both indices must be in range for children and its inner list, or get throws
     * IndexOutOfBoundsException.
     */
    public final Object getChild(int paramInt1, int paramInt2)
    {
        return ((List)this.children.get(paramInt1)).get(paramInt2);
    }

    /**
     * Ids are plain positions, which matches hasStableIds() returning false.
     */
    public final long getChildId(int paramInt1, int paramInt2)
    {
        return paramInt2;
    }

    public final View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
    {
        GameInfo localGameInfo = (GameInfo)((List)this.children.get(paramInt1)).get(paramInt2);
        DownloadViewHolder localDownloadViewHolder;
        if (paramView == null)
        {
            localDownloadViewHolder = new DownloadViewHolder(this);
            paramView = LayoutInflater.from(this.context).inflate(R.layout.download_item, null);
            localDownloadViewHolder.container = ((RelativeLayout)paramView.findViewById(R.id.download_item_container));
            localDownloadViewHolder.icon = ((ImageView)paramView.findViewById(R.id.download_item_icon));
            localDownloadViewHolder.progressBar = ((ProgressBar)paramView.findViewById(R.id.download_item_pb));
            localDownloadViewHolder.sizeLabel = ((TextView)paramView.findViewById(R.id.download_item_total_size));
            localDownloadViewHolder.nameLabel = ((TextView)paramView.findViewById(R.id.download_item_name));
            localDownloadViewHolder.statusLabel = ((TextView)paramView.findViewById(R.id.download_item_status));
            localDownloadViewHolder.percentLabel = ((TextView)paramView.findViewById(R.id.download_item_percent));
            localDownloadViewHolder.actionButton = ((TextView)paramView.findViewById(R.id.download_item_button));
            localDownloadViewHolder.installHint = ((TextView)paramView.findViewById(R.id.download_install_hint));
            ViewScaler.scaleHeight(localDownloadViewHolder.container, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.icon, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.progressBar, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.sizeLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.nameLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.statusLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.percentLabel, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.actionButton, this.widthScale, this.heightScale);
            ViewScaler.scaleLayout(localDownloadViewHolder.installHint, this.widthScale, this.heightScale);
            paramView.setTag(localDownloadViewHolder);
        }else{
            localDownloadViewHolder = (DownloadViewHolder)paramView.getTag();
        }
        // A null entry leaves a recycled row as it was.
        if (localGameInfo != null)
        {
            ImageLoader.getInstance().displayImage(localGameInfo.getLogoUrl(), localDownloadViewHolder.icon, this.displayOptions, this.cache);
            // Visibility is reset on every bind before the state branches, because a recycled row
            // may still have views hidden by a delete or install row. Here 8 is View.GONE and 0 is
            // View.VISIBLE.
            localDownloadViewHolder.sizeLabel.setVisibility(8);
            localDownloadViewHolder.nameLabel.setText(localGameInfo.getName());
            localDownloadViewHolder.progressBar.setVisibility(0);
            localDownloadViewHolder.statusLabel.setVisibility(0);
            localDownloadViewHolder.installHint.setVisibility(8);
            // Done amount = getControlMode() × getMaxLevel() / 100. For example, 2,000,000 and 25
            // give 500,000, which is shown as the formatted done amount, "/", then the total.
            float f = localGameInfo.getControlMode() * (localGameInfo.getMaxLevel() / 100.0F);
            String str = StorageUtils2.formatSize((long)f) + "/" +  StorageUtils2.formatSize(localGameInfo.getControlMode());
            localDownloadViewHolder.percentLabel.setText(localGameInfo.getMaxLevel() + "%");
            localDownloadViewHolder.statusLabel.setText(str);
            localDownloadViewHolder.progressBar.setProgress(localGameInfo.getMaxLevel());
            localDownloadViewHolder.percentLabel.setVisibility(0);
            // isVisible() wins over any getMinLevel() value. That row offers only deletion and
            // hides the progress bar and percent.
            if (localGameInfo.isVisible())
            {
                localDownloadViewHolder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                localDownloadViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                localDownloadViewHolder.actionButton.setText("删除");
                localDownloadViewHolder.statusLabel.setTextColor(Color.parseColor("#979797"));
                localDownloadViewHolder.progressBar.setVisibility(8);
                localDownloadViewHolder.percentLabel.setVisibility(8);
            }else if(localGameInfo.getMinLevel()==2){
            	localDownloadViewHolder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                localDownloadViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                localDownloadViewHolder.actionButton.setText("暂停");
                localDownloadViewHolder.statusLabel.setTextColor(Color.parseColor("#979797"));
            }else if(localGameInfo.getMinLevel()==3){
            	localDownloadViewHolder.statusLabel.setText("暂停中");
            	localDownloadViewHolder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                localDownloadViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                localDownloadViewHolder.actionButton.setText("继续");
                localDownloadViewHolder.statusLabel.setTextColor(Color.parseColor("#979797"));
            }else if(localGameInfo.getMinLevel()==5){
            	localDownloadViewHolder.statusLabel.setText("暂停中");
            	localDownloadViewHolder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                localDownloadViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                localDownloadViewHolder.actionButton.setText("继续");
                localDownloadViewHolder.statusLabel.setTextColor(Color.parseColor("#ff9c27"));
            }else if(localGameInfo.getMinLevel()==4){
            	localDownloadViewHolder.statusLabel.setText("暂停中");
            	localDownloadViewHolder.actionButton.setBackgroundResource(R.drawable.connect_phone_bg);
                localDownloadViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                localDownloadViewHolder.actionButton.setText("继续");
                localDownloadViewHolder.statusLabel.setTextColor(Color.parseColor("#ff9c27"));
            }else if(localGameInfo.getMinLevel()==6){
            	localDownloadViewHolder.progressBar.setVisibility(8);
                localDownloadViewHolder.percentLabel.setVisibility(8);
                localDownloadViewHolder.statusLabel.setText("大小:"+StorageUtils2.formatSize(localGameInfo.getControlMode()));
                localDownloadViewHolder.actionButton.setBackgroundResource(R.drawable.download_btn_install_bg);
                localDownloadViewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                localDownloadViewHolder.actionButton.setText("安装");
                localDownloadViewHolder.installHint.setVisibility(View.VISIBLE);
            }
            // A new listener on each bind holds the GameInfo itself rather than its position, so a
            // click acts on the task this row last showed.
            localDownloadViewHolder.actionButton.setOnClickListener(new TaskActionListener(this,localGameInfo));
        }
        return paramView;
    }

    public final int getChildrenCount(int paramInt)
    {
        // children must have an entry for every group position.
        return ((List)this.children.get(paramInt)).size();
    }

    public final Object getGroup(int paramInt)
    {
        return this.groups.get(paramInt);
    }

    public final int getGroupCount()
    {
        return this.groups.size();
    }

    public final long getGroupId(int paramInt)
    {
        return paramInt;
    }

    @SuppressWarnings("deprecation")
	public final View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
    {
        // A new TextView is built on each call and paramView is ignored, so headers are never
        // recycled.
        String str = (String)this.groups.get(paramInt);
        // Base size is 45 px high with 36 px left padding before scaling. 19 is Gravity.LEFT |
        // Gravity.CENTER_VERTICAL (3 | 16).
        AbsListView.LayoutParams localLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 45);
        TextView localTextView = new TextView(this.context);
        localTextView.setLayoutParams(localLayoutParams);
        localTextView.setGravity(19);
        localTextView.setPadding(36, 0, 0, 0);
        localTextView.setText(str);
        localTextView.setTextSize(10.0F);
        // The first header is gray with white text. Every later header is blue with green text.
        if (paramInt == 0)
        {
        	localTextView.setBackgroundColor(this.context.getResources().getColor(R.color.gray));
        	localTextView.setTextColor(this.context.getResources().getColor(R.color.white));
        }
        else
        {
        	localTextView.setBackgroundColor(this.context.getResources().getColor(R.color.blue));
        	localTextView.setTextColor(this.context.getResources().getColor(R.color.green));
        }
        ViewScaler.scaleLayout(localTextView, this.widthScale, this.heightScale);
        return localTextView;
    }

    public final boolean hasStableIds()
    {
        return false;
    }

    /**
     * Children cannot be selected. Actions go only through each row's button listener.
     */
    public final boolean isChildSelectable(int paramInt1, int paramInt2)
    {
        return false;
    }

    /**
     * Delegates straight to the superclass.
     */
    public final void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
