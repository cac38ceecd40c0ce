/*
 * Asks the user to confirm leaving the app, using the dialog_exit layout scaled like the other
 * dialogs. Cancel only closes the dialog. Exit closes it, releases the FeedbackManager singleton,
 * finishes the host Activity and then kills the app's own process. The Context must be an Activity
 * because it is cast both for scaling and for finish().
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.FeedbackManager;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

/**
 * Exit confirmation. The ids in onClick must match the ids used to look up the two buttons in
 * the constructor.
 */
public final class ExitDialog extends Dialog implements android.view.View.OnClickListener {

	public ExitDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		View view = View.inflate(context, R.layout.dialog_exit, null);
		android.content.res.Configuration configuration = context.getResources().getConfiguration();
        float widthScale;
		float heightScale;
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// In landscape the design-height and design-width factors are used; in portrait the
			// width and content-height factors are used.
			widthScale = ScreenUtil.getWidthByDesignHeight((Activity)context);
			heightScale = ScreenUtil.getHeightByDesignWidth((Activity)context);
		}
		else
		{
			widthScale = ScreenUtil.getWidthScale((Activity)context);
			heightScale = ScreenUtil.getContentHeightScale((Activity)context);
		}
        
        RelativeLayout relativelayout = (RelativeLayout)view.findViewById(R.id.exitapp_dialog_rl);
		TextView titleView = (TextView)relativelayout.findViewById(R.id.exitapp_dialog_tv1);
		Button cancleBt = (Button)relativelayout.findViewById(R.id.exitapp_dialog_bt1);
		Button exitOnlyBt = (Button)relativelayout.findViewById(R.id.exitapp_dialog_bt2);
		TextView messageView = (TextView)relativelayout.findViewById(R.id.exitapp_dialog_line);
		TextView footerView = (TextView)relativelayout.findViewById(R.id.exitapp_dialog_content);
		
        ViewScaler.scaleMargins(messageView, widthScale, heightScale);  
        ViewScaler.scaleLayout(titleView, widthScale, heightScale);  
        ViewScaler.scaleLayout(cancleBt, widthScale, heightScale);  
        ViewScaler.scaleLayout(exitOnlyBt, widthScale, heightScale);  
        ViewScaler.scaleLayout(footerView, widthScale, heightScale);  
        
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(layoutparams);
        // Height is scaled by widthScale too, so a widthScale of 1.5 gives 930 by 900 pixels.
        contentParams.width = (int)(620F * widthScale);
        contentParams.height = (int)(600F * widthScale);
        setContentView(view, contentParams);

        cancleBt.setOnClickListener(this);
        exitOnlyBt.setOnClickListener(this);
	}
	
	/**
	 * Kept only so onClick can finish the host Activity.
	 */
	private Context context;
	
	@Override
	public final void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.exitapp_dialog_bt2:
				// Dismissing first takes the dialog window down before its Activity is finished.
				// The release must come before killProcess, because nothing after killProcess can
				// be relied on to run.
				dismiss();
				FeedbackManager.getInstance().release();
				((Activity)context).finish();
				Process.killProcess(Process.myPid());
				break;
			case R.id.exitapp_dialog_bt1:
				// The case has no break and falls into default, which does nothing more, so cancel
				// only dismisses.
				dismiss();
			default:
				break;
		}		
	}	
}
