/*
 * Holds the eight views that LoadingDialog finds in its layout, so that showError and showLoading
 * can switch them without looking them up again.
 */
package com.pelranor.mobconnector.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class PlayMouseViewHolder {
	
	final PlayMouseActivity activity;
	
	public PlayMouseViewHolder(final PlayMouseActivity playmouseactivity)
	{
		this.activity = playmouseactivity;
	}
	
	TextView messageText;
	TextView percentText;
	TextView titleText;
	ImageView imageError;
	ImageView imageLoading;
	ImageView imageTop;
	Button cancelButton;
	Button retryButton;
	
}
