/*
 * Installs a downloader on a networked device. Typing a three-character code starts an
 * ApkUploadThread, and the show methods switch the views between the installing, ready, success
 * and failure layouts. setServerConfig must run first, because the upload only starts with a
 * config and the ready and failure views read its IP address.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.solratra.baselib.utils.StringUtils;

public final class InstallerDialog extends Dialog implements TextWatcher, View.OnClickListener {
    private TextView titleText;
    private EditText codeInput;
    private Button actionButton;
    private ImageView progressImage;
    private TextView detailText;
    private TextView hintText;
    /**
     * 0 after a failure, 1 while installing, and 2 when ready or after success.
     */
    private int state;
    /**
     * Package-private; holds the target device used by the upload, whose address the dialog shows.
     */
    DeviceInfo2 serverConfig;
    Context context;

    public InstallerDialog(Context context) {
        this(context, (byte) 0);
    }

    /**
     * context must be an Activity, because the scale lookups cast it.
     */
    private InstallerDialog(Context context, byte b) {
        super(context, R.style.dialog);
        this.context = context;
        View inflate = View.inflate(context, R.layout.layout_dialog_authpass, null);
        float widthScale, heightScale;
        // Landscape and portrait take different ScreenUtil scale pairs, and both pairs feed the
        // same scaling calls below.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthScale = ScreenUtil.getWidthByDesignHeight((Activity) context);
            heightScale = ScreenUtil.getHeightByDesignWidth((Activity) context);
        } else {
            widthScale = ScreenUtil.getWidthScale((Activity) context);
            heightScale = ScreenUtil.getContentHeightScale((Activity) context);
        }
        RelativeLayout relativeLayout = (RelativeLayout) inflate.findViewById(R.id.rl_auth_content);
        LinearLayout ll_installer_port = (LinearLayout) inflate.findViewById(R.id.auth_installer_port);
        titleText = (TextView) relativeLayout.findViewById(R.id.tv_auth_title);
        actionButton = (Button) relativeLayout.findViewById(R.id.action_auth_confirm);
        hintText = (TextView) relativeLayout.findViewById(R.id.auth_hint);
        detailText = (TextView) relativeLayout.findViewById(R.id.auth_message);
        progressImage = (ImageView) relativeLayout.findViewById(R.id.auth_image);
        codeInput = (EditText) relativeLayout.findViewById(R.id.action_auth_input);
        ViewScaler.scaleMargins(hintText, widthScale, heightScale);
        ViewScaler.scaleLayout(titleText, widthScale, heightScale);
        ViewScaler.scaleLayout(detailText, widthScale, heightScale);
        ViewScaler.scaleLayout(ll_installer_port, widthScale, heightScale);
        ViewScaler.scaleLayout(progressImage, widthScale, heightScale);
        ViewScaler.scaleLayout(actionButton, widthScale, heightScale);
        ViewScaler.scaleLayout(codeInput, widthScale, heightScale);
        titleText.setText("安装下载器");
        detailText.setText("请填入你最后三位数字");
        progressImage.setVisibility(View.GONE);
        codeInput.addTextChangedListener(this);
        WindowManager.LayoutParams attributs = this.getWindow().getAttributes();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(attributs);
        // As in the other dialogs, both sides use widthScale; 1.5 gives 930 by 900.
        layoutParams.width = (int) (620.0f * widthScale);
        layoutParams.height = (int) (widthScale * 600.0f);
        this.setContentView(inflate, layoutParams);
        actionButton.setOnClickListener(this);
    }

    /**
     * Calling this before setServerConfig throws NullPointerException at getIpAddress. Clearing
     * the input fires onTextChanged with an empty string, which fails the three-character test, so
     * no upload starts until a new code is typed.
     */
    public final void showInstallFailed() {
        state = 0;
        titleText.setText("自动安装失败,请重试");
        detailText.setText("抱歉,初始化安装失败\nhttp://" + this.serverConfig.getIpAddress() + ":6095");
        actionButton.setText("取消");
        actionButton.setVisibility(View.VISIBLE);
        progressImage.clearAnimation();
        progressImage.setVisibility(View.GONE);
        codeInput.setVisibility(View.VISIBLE);
        codeInput.setText("");
    }

    public final void setServerConfig(DeviceInfo2 deviceInfo) {
        this.serverConfig = deviceInfo;
    }

    /**
     * Has the same serverConfig precondition as showInstallFailed. The input is shown again but
     * not cleared, so an upload starts only after the text is edited to three characters.
     */
    public final void showReadyToInstall() {
        state = 2;
        titleText.setText("安装下载器");
        detailText.setText("请填入你最后三位数字\nhttp://" + this.serverConfig.getIpAddress() + ":6095");
        progressImage.setVisibility(View.GONE);
        actionButton.setText("取消");
        actionButton.setVisibility(View.VISIBLE);
        progressImage.clearAnimation();
        progressImage.setVisibility(View.GONE);
        codeInput.setVisibility(View.VISIBLE);
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shows the success image with any animation cleared and hides the input, so no further code
     * can be typed.
     */
    public final void showInstallSuccess() {
        state = 2;
        titleText.setText("安装成功，等待打开");
        detailText.setText("请返回桌面打开安装器");
        progressImage.setVisibility(View.VISIBLE);
        actionButton.setText("确定");
        actionButton.setVisibility(View.VISIBLE);
        progressImage.clearAnimation();
        progressImage.setImageResource(R.drawable.installer_connect_success);
        codeInput.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_auth_confirm:
                dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String adbCode = this.codeInput.getEditableText().toString();
        // Starts only when StringUtils.isNotEmpty() accepts the text, it has exactly three characters and a server
        // config is set. Anything else is ignored.
        if (StringUtils.isNotEmpty(adbCode) && adbCode.length() == 3 && serverConfig != null) {
            // Hiding the input below keeps the code from being edited while the upload runs, so
            // one code starts one thread.
            state = 1;
            titleText.setText("正在安装");
            detailText.setText("正在安装下载器,请稍后");
            actionButton.setVisibility(View.GONE);
            progressImage.setVisibility(View.VISIBLE);
            codeInput.setVisibility(View.GONE);
            progressImage.setImageResource(R.drawable.adb_animation_list);
            Animation animation_push = AnimationUtils.loadAnimation(context, R.anim.anim_loading_joke);
            progressImage.setAnimation(animation_push);
            // The thread gets this dialog and the typed code; the installing view stays until one
            // of the show methods replaces it.
            new ApkUploadThread(this, adbCode).start();
        }
    }

    /**
     * Alias for showInstallSuccess.
     */
    public final void showSuccess() {
        showInstallSuccess();
    }

    /**
     * Alias for showInstallFailed, with the same serverConfig precondition.
     */
    public final void showFailure() {
        showInstallFailed();
    }

}
