/*
 * Offers an install action for the TV described by the DeviceInfo2 passed in the intent under
 * "tvinfo". The install button hands that device to an InstallerDialog, switches the dialog to its
 * ready-to-install view and shows it. showProgress lets a caller get a XiaomiDialogRunnable run on
 * the main thread.
 */
package com.pelranor.mobconnector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.InstallerDialog;

/**
 * Extends Activity directly, not BaseActivity like the other screens in this package.
 */
public class XiaomiActivity extends Activity implements View.OnClickListener {

	InstallerDialog dialog;
	private DeviceInfo2 tvInfo;
	private View rootView;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaomi_activity);
		// This is null when the intent carries no "tvinfo" extra, and the install button then does
		// nothing.
		tvInfo = (DeviceInfo2) getIntent().getSerializableExtra("tvinfo");
		rootView = findViewById(R.id.xiaomi_rl1);
		TextView backButton = (TextView) findViewById(R.id.xiaomi_tv1);
		Button installButton = (Button) findViewById(R.id.btn_install);
		installButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Created in onCreate on the main thread. showProgress depends on it, so it must not be
		// called before onCreate, while handler is still null.
		handler = new Handler();
		dialog = new InstallerDialog(this);

		// 根据屏幕尺寸进行缩放处理
		float widthScale = ScreenUtil.getWidthScale(this);
		float heightScale = ScreenUtil
				.getContentHeightScale(XiaomiActivity.this);
		ViewScaler.scaleHeight(rootView, heightScale);
		ViewScaler.scaleLayout(backButton, widthScale, heightScale);
		ViewScaler.scaleLayout(installButton, widthScale, heightScale);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_install:
			if (tvInfo != null && dialog != null) {
				dialog.setServerConfig(tvInfo);
				dialog.showReadyToInstall();
				// The isShowing check keeps a repeated click from calling show on a dialog that is
				// already up. The config and the ready view are still refreshed on every click.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
			break;
		case R.id.xiaomi_tv1:
			finish();
			break;
		default:
			break;
		}
	}

	public final void showProgress(boolean show) {
		// Posting makes the runnable run on the main thread even when showProgress is called from
		// another thread.
		handler.post(new XiaomiDialogRunnable(this, show));
	}

}
