/*
 * Shows a connecting dialog with an animated icon and switches it to a failure state offering
 * retry or skip, all on the shared tvu_dialog layout. showConnecting and showConnectFailed move
 * between the two states by swapping texts, button visibility and the icon animation. Retry goes
 * back to the connecting state and starts a ConnectThread that reconnects to the device given
 * through setDevice. The Context must be an Activity because it is cast to one to read the scale
 * factors.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public final class ConnectingDialog extends Dialog implements android.view.View.OnClickListener {

	
	public ConnectingDialog(Context context)
	{
		super(context, R.style.dialog);
		this.context =context;
		device = null;
		View view = View.inflate(context, R.layout.tvu_dialog, null);
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        float widthScale;
		float heightScale;
		// Landscape uses ScreenUtil's design-height and design-width factors, and portrait uses
		// the plain width and content-height factors; either pair is passed unchanged to every
		// ViewScaler call below.
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			widthScale = ScreenUtil.getWidthByDesignHeight((Activity)context);
			heightScale = ScreenUtil.getHeightByDesignWidth((Activity)context);
		}
		else
		{
			widthScale = ScreenUtil.getWidthScale((Activity)context);
			heightScale = ScreenUtil.getContentHeightScale((Activity)context);
		}
		
		RelativeLayout  main_part  = (RelativeLayout) view.findViewById(R.id.main_part);
		LinearLayout 	center_part  = (LinearLayout) view.findViewById(R.id.center_part);
		
		titleView = (TextView)main_part.findViewById(R.id.title);
		switchButton = (Button)main_part.findViewById(R.id.retry_conn);
		skipButton = (Button)main_part.findViewById(R.id.to_main);
		hintView = (TextView)main_part.findViewById(R.id.hint);
		messageView = (TextView)main_part.findViewById(R.id.content);
		iconView = (ImageView)main_part.findViewById(R.id.animate_icon);
		
        ViewScaler.scaleMargins(hintView, widthScale, heightScale);  
        ViewScaler.scaleLayout(titleView, widthScale, heightScale);  
        ViewScaler.scaleLayout(switchButton, widthScale, heightScale);  
        ViewScaler.scaleLayout(skipButton, widthScale, heightScale);  
        ViewScaler.scaleLayout(messageView, widthScale, heightScale);  
        ViewScaler.scaleLayout(center_part, widthScale, heightScale);  
        ViewScaler.scaleLayout(iconView, widthScale, heightScale);
		titleView.setText("正在连接设备");
        messageView.setText("请耐心等待"); 
        switchButton.setText("切换到鼠标");        
        skipButton.setText("暂不");
        
        // The constructor leaves the dialog in the same state that showConnecting sets, with both
        // buttons hidden, so nothing is clickable until showConnectFailed reveals them.
        switchButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ringing_icon);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_anim_1);
        iconView.startAnimation(animation);

        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(layoutparams);
        // Both sides scale by widthScale, so the box keeps its 620:600 proportions; widthScale 1.5
        // gives a 930 by 900 pixel content area.
        contentParams.width = (int)(620F * widthScale);
        contentParams.height = (int)(600F * widthScale);
        setContentView(view, contentParams);

        switchButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
	}
	
	private Context context;
	private Button switchButton;
	private Button skipButton;
	private TextView titleView;
	private TextView hintView;
	private TextView messageView;
	private ImageView iconView;
	/**
	 * device is package-private because ConnectThread reads it directly. It stays null until
	 * setDevice is called, and it must be set before retry is pressed.
	 */
	DeviceInfo2 device;
	
	public final void showConnectFailed()
	{
		titleView.setText("连接失败");
		messageView.setText("连接失败");
		switchButton.setText("再试一次");
		skipButton.setText("暂不");
		switchButton.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);		
        // The animation is cleared before the icon is hidden so that it does not keep running on a
        // view that is gone.
        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);		
	}
	
	public final void setDevice(DeviceInfo2 deviceinfo)
	{
		device = deviceinfo;
	}
	
	public final void showConnecting()
    {
        titleView.setText("正在连接设备");
        messageView.setText("请耐心等待");
        switchButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ringing_icon);
        Animation alphaAn = AnimationUtils.loadAnimation(context, R.anim.in_anim_1);
        iconView.startAnimation(alphaAn);
    }

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_main:
			this.dismiss();
			break;
		case R.id.retry_conn:
        {
			// The waiting state is shown before the thread starts. ConnectThread never updates
			// this dialog, so the dialog stays in that state until something calls showInfo or
			// showConnectFailed.
			showConnecting();
			new ConnectThread(this).start();
		}			
			break;
		default:
			break;
		}
	}
	

	/**
	 * Same as setDevice; kept as a second entry point with the same effect.
	 */
	public final void setDeviceInfo(DeviceInfo2 deviceinfo)
	{
		setDevice(deviceinfo);
	}

	/**
	 * Same as showConnectFailed.
	 */
	public final void showInfo()
	{
		showConnectFailed();
	}

}
