/*
 * Shows a disconnected dialog with two choices: retry the connection or go back to the main
 * screen. Retry turns the dialog into the same waiting state ConnectingDialog uses and starts a
 * ReconnectThread, which reads the server address from the device passed to setDevice.
 * showDisconnected or showInfo puts the dialog back to the failure state with both buttons
 * visible. The Context must be an Activity, because it is cast for scaling and for finish().
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.pelranor.mobconnector.activity.MainActivity;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public final class DisconnectDialog extends Dialog implements android.view.View.OnClickListener
{


	public DisconnectDialog(Context context) 
	{
		super(context, R.style.dialog);
		this.context = context;
		// device starts out null. ReconnectThread dereferences it, so setDevice must be called
		// before retry can be pressed.
		device = null;
		View view = View.inflate(context, R.layout.tvu_dialog, null);
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        float widthScale;
		float heightScale;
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
		retryButton = (Button)main_part.findViewById(R.id.retry_conn);
		homeButton = (Button)main_part.findViewById(R.id.to_main);
		hintView = (TextView)main_part.findViewById(R.id.hint);
		messageView = (TextView)main_part.findViewById(R.id.content);
		iconView = (ImageView)main_part.findViewById(R.id.animate_icon);
		
        ViewScaler.scaleMargins(hintView, widthScale, heightScale);  
        ViewScaler.scaleLayout(titleView, widthScale, heightScale);  
        ViewScaler.scaleLayout(retryButton, widthScale, heightScale);  
        ViewScaler.scaleLayout(homeButton, widthScale, heightScale);  
        ViewScaler.scaleLayout(messageView, widthScale, heightScale);  
        ViewScaler.scaleLayout(center_part, widthScale, heightScale);  
        // The icon is hidden at construction; only the retry path shows it and starts its
        // animation.
        ViewScaler.scaleLayout(iconView, widthScale, heightScale); 
		
        titleView.setText("与设备断开");
        messageView.setText("连接断开\n网络异常或网络不稳定");
        retryButton.setText("再次连接");
        homeButton.setText("回到主页");
        iconView.setVisibility(View.GONE);
        
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(layoutparams);
        // As in the other dialogs, both sides use widthScale; widthScale 2.0 gives 1240 by 1200
        // pixels.
        contentParams.width = (int)(620F * widthScale);
        contentParams.height = (int)(600F * widthScale);
        setContentView(view, contentParams);

        retryButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
	}
	

	private Context context;
	private TextView titleView;
	private TextView hintView;
	private TextView messageView;
	private Button retryButton;
	private Button homeButton;
	private ImageView iconView;
	DeviceInfo2 device;

	public final void showDisconnected()
	{

		titleView.setText("连接断开");
		messageView.setText("连接出现异常");
        retryButton.setText("再试一次");
        homeButton.setText("回到主页");
        // Both buttons are made visible again here because the retry path hides them; without this
        // they would stay hidden after a second failure.
        retryButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        // clearAnimation stops the animation that retry started before the icon is hidden.
        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);		
	}
	
	

	public final void setDevice(DeviceInfo2 deviceinfo)
	{
		device = deviceinfo;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_main:
		    {
		    	// Inside MainActivity, closing the dialog is enough. Elsewhere the dialog closes and
		    	// the host activity is finished. A MainActivity start is requested in both cases.
		    	Activity activity = (Activity)context;
		    	if(activity instanceof MainActivity)
		    	{
		    		this.dismiss();
		    	}
		    	else
		    	{
		    		this.dismiss();
		    		activity.finish();
		    	}
		    	context.startActivity(new Intent(context, com.pelranor.mobconnector.activity.MainActivity.class));
		    }
		    break;
		case R.id.retry_conn:
        {        	
        	// These steps repeat ConnectingDialog.showConnecting inline. The dialog keeps showing
        	// them until showDisconnected or showInfo is called, because ReconnectThread does not
        	// report back to it.
        	titleView.setText("正在连接设备");
    		messageView.setText("请耐心等待");
    		retryButton.setVisibility(View.GONE);
    		homeButton.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.ringing_icon);
            Animation alphaAn = AnimationUtils.loadAnimation(context, R.anim.in_anim_1);
            iconView.startAnimation(alphaAn);          
            (new ReconnectThread(this)).start();            
        }			
			break;
		default:
			break;
		}
	}

	/**
	 * Same as setDevice.
	 */
	public final void setDeviceInfo(DeviceInfo2 deviceinfo)
	{
		setDevice(deviceinfo);
	}

	/**
	 * Same as showDisconnected.
	 */
	public final void showInfo()
	{
		showDisconnected();
	}

}
