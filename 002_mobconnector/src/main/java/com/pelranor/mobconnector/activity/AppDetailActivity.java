/*
 * Shows the details of one app, passed in as a serialized AppInfo2 under the "appinfo" extra, and
 * lets the user send that app to the connected device. onCreate binds every view and rescales it
 * to the screen. It then fills the text fields and starts asynchronous image loads with the shared
 * ImageLoader options and listener. Taps on the back and send views come back to onClick. Send
 * acts only when MyJniManager reports a connection, and then passes the current device's address
 * and port with the app's JSON.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.AppInfo2;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout root;
	private TextView backButton;
	private TextView titleText;
	private ImageView iconView;
	private TextView appNameText;
	private TextView developerLabel;
	private TextView iconUrlText;
	private TextView packageLabel;
	private TextView sizeText;
	private TextView descriptionLabel;
	private TextView descriptionText;
	private TextView packageUrlText;
	private TextView updateLabel;
	private TextView tagText;
	private ImageView screenshotView;
	private RelativeLayout bottomBar;
	private DrawableCenterTextView sendButton;

	/**
	 * Set once in onCreate from the launching intent and read again in onClick, so the send action
	 * sends the app this screen was opened with.
	 */
	private AppInfo2 appInfo;
	
	/**
	 * Scale factors from ScreenUtil: the X factor is based on screen width and the Y factor on
	 * content height. Both are computed in onCreate and applied to every bound view.
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * Taken from the ImageConfigHolder singleton, so both images here load with the same options
	 * and listener that AppListAdapter2 and GalleryAdapter use.
	 */
	private DisplayImageOptions displayOptions;
	private FadeInImageListener imageLoadListener;

	@Override
	public void onClick(View v) {
		// Only the back and send views get this listener in onCreate, so the default branch is
		// reached by no view set up in this file.
		switch (v.getId()) {
		case R.id.item_app_detail_back:
			this.finish();
			break;
		case R.id.item_app_detail_send:
			// When there is no connection the tap is dropped with no feedback. Otherwise address
			// and port each come from a fresh getCurInfo call, and the third argument is passed as
			// 0.
			if (MyJniManager.getInstance().isConnected()) {
				MyJniManager.getInstance().sendApp(MyJniManager.getInstance().getCurInfo().getAddress(),
						MyJniManager.getInstance().getCurInfo().getPort(), 0,
						appInfo.toJson());
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
		Intent intent = getIntent();
		// Intent.getExtras returns null when the intent carries no extras, so a launch without
		// them throws here. The cast also needs the "appinfo" entry to be an AppInfo2.
		appInfo = (AppInfo2) intent.getExtras().getSerializable("appinfo");
		
		root = (RelativeLayout) findViewById(R.id.item_app_detail_panel);
		backButton = (TextView) findViewById(R.id.item_app_detail_back);
		titleText = (TextView) findViewById(R.id.item_app_detail_title);
		iconView = (ImageView) findViewById(R.id.item_app_detail_icon);
		appNameText = (TextView) findViewById(R.id.item_app_detail_name);
		developerLabel = (TextView) findViewById(R.id.item_app_detail_developer_label);
		iconUrlText = (TextView) findViewById(R.id.item_app_detail_developer);
		packageLabel = (TextView) findViewById(R.id.item_app_detail_size_label);
		sizeText = (TextView) findViewById(R.id.item_app_detail_size);
		descriptionLabel = (TextView) findViewById(R.id.item_app_detail_description_label);
		descriptionText = (TextView) findViewById(R.id.item_app_detail_description);
		packageUrlText = (TextView) findViewById(R.id.item_app_detail_package);
		updateLabel = (TextView) findViewById(R.id.item_app_detail_update_label);
		tagText = (TextView) findViewById(R.id.item_app_detail_update);
		screenshotView = (ImageView) findViewById(R.id.item_app_detail_screenshot);
		bottomBar = (RelativeLayout) findViewById(R.id.item_app_detail_bottom_bar);
		sendButton = (DrawableCenterTextView) findViewById(R.id.item_app_detail_send);
		
		// root and bottomBar get only their height scaled. descriptionLabel and updateLabel get
		// width and margins scaled separately, not through scaleLayout. Every other view gets
		// scaleLayout with both factors.
		scaleX = ScreenUtil.getWidthScale(this);
		scaleY = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleHeight(root, scaleY);
		ViewScaler.scaleLayout(backButton, scaleX, scaleY);
		ViewScaler.scaleLayout(titleText, scaleX, scaleY);
		ViewScaler.scaleLayout(iconView, scaleX, scaleY);
		ViewScaler.scaleLayout(appNameText, scaleX, scaleY);
		ViewScaler.scaleLayout(developerLabel, scaleX, scaleY);
		ViewScaler.scaleLayout(iconUrlText, scaleX, scaleY);
		ViewScaler.scaleLayout(packageLabel, scaleX, scaleY);
		ViewScaler.scaleLayout(sizeText, scaleX, scaleY);
		ViewScaler.scaleWidth(descriptionLabel, scaleX);
		ViewScaler.scaleMargins(descriptionLabel, scaleX, scaleY);
		ViewScaler.scaleLayout(descriptionText, scaleX, scaleY);
		ViewScaler.scaleLayout(packageUrlText, scaleX, scaleY);
		ViewScaler.scaleWidth(updateLabel, scaleX);
		ViewScaler.scaleMargins(updateLabel, scaleX, scaleY);
		ViewScaler.scaleLayout(tagText, scaleX, scaleY);
		ViewScaler.scaleLayout(screenshotView, scaleX, scaleY);
		ViewScaler.scaleHeight(bottomBar, scaleY);
		ViewScaler.scaleLayout(sendButton, scaleX, scaleY);
		
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		appNameText.setText(appInfo.getAppName());
		iconUrlText.setText(appInfo.getIconUrl());
		// The empty-string prefix turns the result of formatSize into text for setText.
		sizeText.setText("" + StorageUtils2.formatSize(appInfo.getFileSize()));
		packageUrlText.setText(appInfo.getPackageUrl());
		ImageConfigHolder config = ImageConfigHolder.getInstance();
		this.displayOptions = config.getDisplayOptions();
		this.imageLoadListener = config.getDataStore();
		// Both loads run asynchronously inside ImageLoader. iconView is loaded from the
		// getDescription value and screenshotView from the getTag value, each used as the image
		// URI.
		ImageLoader.getInstance().displayImage(appInfo.getDescription(), iconView, displayOptions, imageLoadListener);
		ImageLoader.getInstance().displayImage(appInfo.getTag(), screenshotView, displayOptions, imageLoadListener);
	}

	/**
	 * onStart defers to BaseActivity, which registers this activity as the MyJniManager listener.
	 * onStop below only calls super.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

}
