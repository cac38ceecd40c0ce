/*
 * Offers a choice between opening YaoKongActivity and closing, on the wait-connect layout that
 * WaitConnectDialog also inflates, relabelled and with its image hidden. Both buttons dismiss the
 * dialog, and only the connect button then starts the activity from the stored context.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.activity.YaoKongActivity;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public final class SwitchToRemoteDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public SwitchToRemoteDialog(Context context) {
        super(context, R.style.dialog);
        // Assigns the field inside the inflate call; context must be an Activity for the casts
        // below.
        View inflate = View.inflate(this.context = context, R.layout.layout_dialog_wait_connect, null);
        float widthScale, heightScale;
        // Landscape uses scales derived against the design height and width, and portrait uses the
        // width and content-height scales; either pair scales the same views.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthScale = ScreenUtil.getWidthByDesignHeight((Activity) context);
            heightScale = ScreenUtil.getHeightByDesignWidth((Activity) context);
        } else {
            widthScale = ScreenUtil.getWidthScale((Activity) context);
            heightScale = ScreenUtil.getContentHeightScale((Activity) context);
        }
        RelativeLayout relativeLayout = (RelativeLayout) inflate.findViewById(R.id.rl_content);
        LinearLayout ll_installer_port = (LinearLayout) inflate.findViewById(R.id.installer_port);
        TextView tv_title = (TextView) relativeLayout.findViewById(R.id.tv_action_hint);
        Button action_connect = (Button) relativeLayout.findViewById(R.id.action_connect);
        Button action_later = (Button) relativeLayout.findViewById(R.id.action_later);
        TextView action_hint = (TextView) relativeLayout.findViewById(R.id.action_hint);
        TextView action_message = (TextView) relativeLayout.findViewById(R.id.action_message);
        ImageView action_image = (ImageView) relativeLayout.findViewById(R.id.action_image);
        // action_hint gets only its margins scaled, and the other views go through scaleLayout.
        ViewScaler.scaleMargins(action_hint, widthScale, heightScale);
        ViewScaler.scaleLayout(tv_title, widthScale, heightScale);
        ViewScaler.scaleLayout(action_connect, widthScale, heightScale);
        ViewScaler.scaleLayout(action_later, widthScale, heightScale);
        ViewScaler.scaleLayout(action_message, widthScale, heightScale);
        ViewScaler.scaleLayout(ll_installer_port, widthScale, heightScale);
        ViewScaler.scaleLayout(action_image, widthScale, heightScale);
        tv_title.setText("电视正在安装游戏");
        action_message.setText("电视已接收到游戏\n安装请求，是否立即切换到遥控界面\n进行安装操作");
        action_connect.setText("切换到遥控");
        action_later.setText("暂不");
        // This dialog does not show the shared layout's image.
        action_image.setVisibility(View.GONE);
        WindowManager.LayoutParams attributs = this.getWindow().getAttributes();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(attributs);
        // Height is also scaled by widthScale, keeping 620:600; widthScale 2 gives 1240 by 1200.
        layoutParams.width = (int) (widthScale * 620.0f);
        layoutParams.height = (int) (widthScale * 600.0f);
        // setCancelable is not called, so the back key also closes the dialog.
        this.setContentView(inflate, layoutParams);
        action_connect.setOnClickListener(this);
        action_later.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_connect:
                // Dismissed first; YaoKongActivity is then started from the dialog's Activity
                // context.
                this.dismiss();
                context.startActivity(new Intent(context, YaoKongActivity.class));
                break;
            case R.id.action_later:
                this.dismiss();
                break;
            default:
                break;
        }

    }

}
