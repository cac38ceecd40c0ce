/*
 * Caches the views of one device row, among them the connect or disconnect button, so
 * TvListAdapter can rebind recycled rows without new lookups.
 */
package com.pelranor.mobconnector.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class TvViewHolder
{
    public Button actionButton;
    public RelativeLayout actionContainer;
    public RelativeLayout container;
    public ImageView icon;
    public TextView subtitle;
    public TextView title;
    final TvListAdapter adapter;

    TvViewHolder(TvListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
