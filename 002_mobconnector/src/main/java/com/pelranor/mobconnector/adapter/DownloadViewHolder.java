/*
 * Caches the views of one download row, including the action button and install hint.
 * DownloadExpandableAdapter can then rebind a recycled row without looking them up again.
 */
package com.pelranor.mobconnector.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class DownloadViewHolder
{
    public TextView actionButton;
    public TextView installHint;
    public RelativeLayout container;
    public ImageView icon;
    public TextView nameLabel;
    public TextView percentLabel;
    public ProgressBar progressBar;
    public TextView sizeLabel;
    public TextView statusLabel;
    final DownloadExpandableAdapter adapter;

    DownloadViewHolder(DownloadExpandableAdapter adapter)
    {
        this.adapter = adapter;
    }
}
