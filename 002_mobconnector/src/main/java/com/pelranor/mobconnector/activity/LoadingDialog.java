/*
 * A non-cancelable dialog that switches between a spinning "loading" state and an error state with
 * retry and cancel buttons. The constructor inflates the layout and stores its views in a
 * PlayMouseViewHolder. It then scales each view by the screen factors from ScreenUtil and wires
 * both buttons to onClick. onClick only posts message codes to the handler it was given, so the
 * caller's handler decides what retry and cancel mean. showLoading and showError are the only ways
 * to change state, and each sets every view it touches, so they can be called in any order.
 */
package com.pelranor.mobconnector.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public final class LoadingDialog extends Dialog implements View.OnClickListener {

	final PlayMouseActivity activity;
	private PlayMouseViewHolder viewHolder;
	private Activity hostActivity;
	private Handler handler;
	private Animation spinAnimation;
	/**
	 * Message codes for the two buttons: 4 for retry and 5 for cancel. Any handler passed in must
	 * treat these codes as retry and cancel.
	 */
	private final int retryMessage;
	private final int cancelMessage;

	public LoadingDialog(final PlayMouseActivity playmouseactivity, Activity ownerActivity, Handler handler1) {
		super(ownerActivity, R.style.loading_dialog);
		this.activity = playmouseactivity;
		retryMessage = 4;
		cancelMessage = 5;
		View view = View.inflate(ownerActivity, R.layout.dialog_loading, null);
		if (viewHolder == null) {
			viewHolder = new PlayMouseViewHolder(activity);
		}
		viewHolder.imageTop = (ImageView) view.findViewById(R.id.loadsbing_bg);
		viewHolder.imageLoading = (ImageView) view.findViewById(R.id.loadsbing_icon);
		viewHolder.imageError = (ImageView) view.findViewById(R.id.loadsbing_icon1);
		viewHolder.titleText = (TextView) view.findViewById(R.id.loadsbing_tv1);
		viewHolder.messageText = (TextView) view.findViewById(R.id.loadsbing_tv2);
		viewHolder.percentText = (TextView) view.findViewById(R.id.loadsbing_line1);
		viewHolder.retryButton = (Button) view.findViewById(R.id.loadsbing_again);
		viewHolder.cancelButton = (Button) view.findViewById(R.id.loadsbing_exit);
		// Both factors come from the owner activity's screen. percentText gets only its width and
		// margins scaled, while the other views get their whole layout scaled.
		float widthScale = ScreenUtil.getWidthByDesignHeight(ownerActivity);
		float heightScale = ScreenUtil.getHeightByDesignWidth(ownerActivity);
		ViewScaler.scaleLayout(viewHolder.imageTop, widthScale, heightScale);
		ViewScaler.scaleLayout(viewHolder.imageLoading, widthScale, heightScale);
		ViewScaler.scaleLayout(viewHolder.imageError, widthScale, heightScale);
		ViewScaler.scaleLayout(viewHolder.titleText, widthScale, heightScale);
		ViewScaler.scaleLayout(viewHolder.messageText, widthScale, heightScale);
		ViewScaler.scaleWidth(viewHolder.percentText, widthScale);
		ViewScaler.scaleMargins(viewHolder.percentText, widthScale, heightScale);
		ViewScaler.scaleLayout(viewHolder.retryButton, widthScale, heightScale);
		ViewScaler.scaleLayout(viewHolder.cancelButton, widthScale, heightScale);
		spinAnimation = AnimationUtils.loadAnimation(ownerActivity, R.anim.loading_rotate);
		// setAnimation only attaches the rotation. showLoading is what restarts it, and showError
		// clears it.
		viewHolder.imageLoading.setAnimation(spinAnimation);
		viewHolder.retryButton.setOnClickListener(this);
		viewHolder.cancelButton.setOnClickListener(this);
		setContentView(view);
		hostActivity = ownerActivity;
		handler = handler1;
		// Back cannot close the dialog, so the user leaves the error state only through the two
		// buttons.
		setCancelable(false);
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.loadsbing_again:
			handler.sendEmptyMessage(retryMessage);
			break;
		case R.id.loadsbing_exit:
			handler.sendEmptyMessage(cancelMessage);
			break;
		}
	}

	public final void showError() {

		// The spin is stopped before the icon is hidden, so a GONE view is not left animating.
		viewHolder.imageLoading.clearAnimation();
		viewHolder.imageLoading.setVisibility(View.GONE);
		viewHolder.imageError.setVisibility(View.VISIBLE);
		viewHolder.retryButton.setVisibility(View.VISIBLE);
		viewHolder.cancelButton.setVisibility(View.VISIBLE);
		viewHolder.titleText.setText("网络出现异常");
		viewHolder.messageText.setText("重新再来一次吧");
	}

	public final void showLoading() {
		viewHolder.imageLoading.setVisibility(View.VISIBLE);
		viewHolder.imageError.setVisibility(View.GONE);
		viewHolder.retryButton.setVisibility(View.GONE);
		viewHolder.cancelButton.setVisibility(View.GONE);
		viewHolder.titleText.setText("正在载入手柄中");
		viewHolder.messageText.setText("请耐心等待");
		viewHolder.imageLoading.startAnimation(spinAnimation);
	}

}
