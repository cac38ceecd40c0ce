/*
 * Shows one of three install-result panels on the shared tvu_dialog layout: install failed, start
 * the installer on the TV, or launch the app on the TV manually. Each show method records a state
 * code, rewrites the texts and makes the confirm button the visible action. A click on confirm or
 * retry only dismisses the dialog. The Context must be an Activity because it is cast when the
 * scale factors are read.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public final class InstallDialog extends Dialog implements android.view.View.OnClickListener {

	public InstallDialog(Context context)
	{
		this(context, (byte)0);
	}	
	
	
	private InstallDialog(Context context, byte byte0) {
		super(context, R.style.dialog);
		this.context = context;		
		View view = View.inflate(context, R.layout.tvu_dialog, null);
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        float widthScale;
		float heightScale;
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// In landscape the design-height and design-width factors are used; otherwise the
			// width and content-height factors. Every scaled view below, including the extra
			// confirm button, gets the same pair.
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
		confirmButton = (Button)main_part.findViewById(R.id.confirm);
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
        ViewScaler.scaleLayout(iconView, widthScale, heightScale); 
        ViewScaler.scaleLayout(confirmButton, widthScale, heightScale);
		
        // These constructor texts are the disconnected message; each install panel overwrites the
        // title and message, and sets the button texts it needs.
        titleView.setText("与设备断开");
        messageView.setText("连接断开\n网络异常或网络不稳定");
        retryButton.setText("再次连接");
        homeButton.setText("回到主页");
        iconView.setVisibility(View.GONE);
        
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(layoutparams);
        contentParams.width = (int)(620F * widthScale);
        // Height also uses widthScale, so widthScale 1.5 gives a 930 by 900 pixel panel.
        contentParams.height = (int)(600F * widthScale);
        setContentView(view, contentParams);

        retryButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
	}
	
	private Context context;
	private TextView titleView;
	private TextView hintView;
	private TextView messageView;
	private Button confirmButton;
	private Button retryButton;
	private Button homeButton;
	private ImageView iconView;
	/**
	 * state holds 0 for install failed, 1 for the installer prompt and 2 for manual launch; it is
	 * written by the show methods and not read in this class.
	 */
	private int state;	
	
	public final void showInstallFailed()
	{
		state = 0;
		titleView.setText("自动安装失败,请手动安装");
		messageView.setText("抱歉,初始化安装失败,\n请手动下载厅游安装包并使用U盘安装");
		confirmButton.setText("确定");
		confirmButton.setVisibility(View.VISIBLE);
		// retryButton is made INVISIBLE, so it keeps its space in the layout, while homeButton is
		// GONE and takes no space. Changing either one can shift where confirm sits.
		retryButton.setVisibility(View.INVISIBLE);
		homeButton.setVisibility(View.GONE);
        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);
	}
	
	public final void showInstallerPrompt()
    {
        state = 1;
        titleView.setText("请在电视上启动安装器");
        messageView.setText("安装器已经安装到您的电视\n请在电视应用列表打开此图标");
        confirmButton.setText("确定");
        homeButton.setText("回到主页");
		confirmButton.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.INVISIBLE);
		homeButton.setVisibility(View.GONE);
        iconView.clearAnimation();
        // This is the only panel that shows the icon, and it shows it as a still image: any
        // running animation is cleared first.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.installer_icon);
    }
	
	public final void showManualLaunch()
    {
        state = 2;
        titleView.setText("请手动启动厅游大厅");
        messageView.setText("您的电视已经安装厅游大厅\n请您先在电视上打开后再次连接");
        confirmButton.setText("确定");
        homeButton.setText("回到主页");
		confirmButton.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.INVISIBLE);
		homeButton.setVisibility(View.GONE);
        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);

    }

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		// retry and confirm both only dismiss the dialog; no state value changes what a click
		// does.
		case R.id.retry_conn:
			this.dismiss();
			break;
		case R.id.confirm:
			this.dismiss();
			break;
		default:
			break;
		}
	}
	
	

	/** The connector's service did not start. */
	public final void showLoadingPanel()
	{
		showManualLaunch();
	}

	/** The downloader did not launch. */
	public final void showErrorPanel()
	{
		showInstallerPrompt();
	}

	/** The install failed. */
	public final void showEmptyPanel()
	{
		showInstallFailed();
	}

}
