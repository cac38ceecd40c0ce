/*
 * Shows a waiting dialog with an animated icon while the TV side is being prepared, built on the
 * same tvu_dialog layout as the other dialogs. Its buttons are hidden in every state this class
 * sets. resetState switches from the short initial message to a longer waiting message. It also
 * holds a DeviceInfo2 for callers through setDevice and getDevice, and never reads that object
 * itself.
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

public final class InitDialog extends Dialog implements View.OnClickListener {

	public InitDialog(Context context)
	{
		// All setup happens in the private constructor; the byte argument is not read there.
		this(context, (byte)0);
	}

	private InitDialog(Context context, byte byte0) {
		super(context, R.style.dialog);
		this.context = context;		
		View view = View.inflate(context, R.layout.tvu_dialog, null);
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        float widthScale;
		float heightScale;
		// The Context must be an Activity for these ScreenUtil calls; landscape and portrait each
		// pick their own pair of factors.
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
		// These are the initial texts; showInitializing replaces them with a longer waiting
		// message that asks the user to wait for the TV-side download.
		titleView.setText("正在初始化设备");
        messageView.setText("请耐心等待"); 
        switchButton.setText("切换到鼠标");        
        skipButton.setText("暂不");
        
        switchButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ringing_icon);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_anim_1);
        iconView.startAnimation(animation);

        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(layoutparams);
        // Both sides scale by widthScale, so widthScale 1.0 gives exactly 620 by 600 pixels.
        contentParams.width = (int)(620F * widthScale);
        contentParams.height = (int)(600F * widthScale);
        setContentView(view, contentParams);

        switchButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
	}

	private Button switchButton;
	private Button skipButton;
	private Context context;
	private TextView titleView;
	private TextView hintView;
	private TextView messageView;
	private ImageView iconView;
	/**
	 * device is only stored and returned; setTvInfo and getDeviceInfo are aliases for the same
	 * field.
	 */
	private DeviceInfo2 device;

	public final void showInitializing()
    {
		titleView.setText("正在初始化中,请稍等");
        messageView.setText("厅游正在初始化中,需耗时较长\n请您耐心等候电视端下载完成");    
        switchButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ringing_icon);
        // The animation is loaded and started again on each call, so calling resetState more than
        // once restarts it.
        Animation alphaAn = AnimationUtils.loadAnimation(context, R.anim.in_anim_1);
        iconView.startAnimation(alphaAn);
    }
	
	public final void setDevice(DeviceInfo2 deviceinfo)
	{
		device = deviceinfo;
	}
	
	public final DeviceInfo2 getDevice()
	{
		return device;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		// Only the skip button's id dismisses the dialog; a click on retry_conn falls to default
		// and does nothing.
		case R.id.to_main:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Same as setDevice.
	 */
	public final void setTvInfo(DeviceInfo2 deviceinfo)
	{
		setDevice(deviceinfo);
	}

	/**
	 * Same as getDevice.
	 */
	public final DeviceInfo2 getDeviceInfo()
	{
		return getDevice();
	}

	/**
	 * Same as showInitializing.
	 */
	public final void resetState()
	{
		showInitializing();
	}

}
