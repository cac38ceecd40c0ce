/*
 * Holds the views of one AppListAdapter2 row, found once and stored as the row's tag. owner is set
 * by the constructor and read by nothing in this file.
 */
package com.pelranor.mobconnector.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 应用列表的item的ViewHolder
 *
 */
public final class AppViewHolder2 {
    ImageView badgeIcon;
    ImageView icon;
    TextView sizeText;
    TextView nameText;
    TextView versionText;
    Button actionButton;
    RelativeLayout root;
    final AppListAdapter2 owner;

    public AppViewHolder2(AppListAdapter2 owner) {
        this.owner = owner;
    }
}
