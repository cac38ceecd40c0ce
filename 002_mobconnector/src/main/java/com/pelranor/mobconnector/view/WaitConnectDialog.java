/*
 * Shows a waiting-for-connection notice with an image, on the same layout as SwitchToRemoteDialog.
 * Its two action buttons are made invisible, and the view with id tv_count_down, cast to Button,
 * serves as the close control. A click on action_connect or tv_count_down dismisses, and a click
 * on action_later dismisses and starts MouseActivity.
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
import com.pelranor.mobconnector.activity.MouseActivity;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public final class WaitConnectDialog extends Dialog implements View.OnClickListener {
    private TextView subtitleText;
    private TextView messageText;
    private ImageView imageView;
    private TextView titleText;
    /**
     * Bound to action_connect, whose click only dismisses.
     */
    private Button cancelButton;
    /**
     * Bound to action_later, the id whose click opens MouseActivity.
     */
    private Button openMouseButton;
    /**
     * The tv_count_down view must be a Button or a subclass in the layout, or the cast below
     * throws ClassCastException.
     */
    private Button closeButton;
    private Context context;

    /**
     * context must be an Activity, because the scale lookups cast it and MouseActivity is started
     * from it.
     */
    public WaitConnectDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        View inflate = View.inflate(context, R.layout.layout_dialog_wait_connect, null);
        float widthScale, heightScale;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthScale = ScreenUtil.getWidthByDesignHeight((Activity) context);
            heightScale = ScreenUtil.getHeightByDesignWidth((Activity) context);
        } else {
            widthScale = ScreenUtil.getWidthScale((Activity) context);
            heightScale = ScreenUtil.getContentHeightScale((Activity) context);
        }
        RelativeLayout relativeLayout = (RelativeLayout) inflate.findViewById(R.id.rl_content);
        LinearLayout ll_installer_port = (LinearLayout) inflate.findViewById(R.id.installer_port);
        titleText = (TextView) relativeLayout.findViewById(R.id.tv_action_hint);
        cancelButton = (Button) relativeLayout.findViewById(R.id.action_connect);
        openMouseButton = (Button) relativeLayout.findViewById(R.id.action_later);
        closeButton = (Button) relativeLayout.findViewById(R.id.tv_count_down);
        this.subtitleText = (TextView) relativeLayout.findViewById(R.id.action_hint);
        this.messageText = (TextView) relativeLayout.findViewById(R.id.action_message);
        imageView = (ImageView) relativeLayout.findViewById(R.id.action_image);
        ViewScaler.scaleMargins(this.subtitleText, widthScale, heightScale);
        ViewScaler.scaleLayout(titleText, widthScale, heightScale);
        ViewScaler.scaleLayout(cancelButton, widthScale, heightScale);
        ViewScaler.scaleLayout(openMouseButton, widthScale, heightScale);
        ViewScaler.scaleLayout(this.messageText, widthScale, heightScale);
        ViewScaler.scaleLayout(ll_installer_port, widthScale, heightScale);
        ViewScaler.scaleLayout(imageView, widthScale, heightScale);
        titleText.setText("请等待连接游戏");
        messageText.setText("请耐心等待如果无法连接请在星河大厅里重新下载安装");
        // INVISIBLE rather than GONE, so both buttons keep their space in the layout while hidden.
        cancelButton.setVisibility(View.INVISIBLE);
        openMouseButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.wait_phone_connect);
        // Registered before setContentView, unlike the other two listeners; either order works
        // because the views already exist in the inflated tree.
        closeButton.setOnClickListener(this);
        WindowManager.LayoutParams attributs = this.getWindow().getAttributes();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(attributs);
        // Both sides are multiplied by widthScale; with 1.5 the content is 930 by 900.
        layoutParams.width = (int) (620.0f * widthScale);
        layoutParams.height = (int) (widthScale * 600.0f);
        this.setContentView(inflate, layoutParams);
        cancelButton.setOnClickListener(this);
        openMouseButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // Both ids fall through to the same dismiss.
            case R.id.action_connect:
            case R.id.tv_count_down:
                this.dismiss();
                break;
            case R.id.action_later:
                this.dismiss();
                // Dismissed before MouseActivity starts from the stored context.
                context.startActivity(new Intent(context, MouseActivity.class));
                break;
            default:
                break;
        }
    }


}
