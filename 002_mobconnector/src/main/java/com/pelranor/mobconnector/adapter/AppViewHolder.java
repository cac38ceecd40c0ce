/*
 * Holder for one grid item's container, two image views and six text labels, plus the adapter that
 * created it; the view fields are filled after construction, not by the constructor.
 */
package com.pelranor.mobconnector.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one app_grid_item's views so a recycled view needs no findViewById.
 */
final class AppViewHolder
{
    RelativeLayout container;
    ImageView icon;
    ImageView statusIcon;
    TextView nameLabel;
    TextView descLabel;
    TextView sizeLabel;
    TextView extraLabel;
    TextView countLabel;
    final AppListAdapter adapter;

    AppViewHolder(AppListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
