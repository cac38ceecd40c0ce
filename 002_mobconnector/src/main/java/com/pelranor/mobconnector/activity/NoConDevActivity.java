/*
 * Tells the user that no device is connected and offers two ways on: home leads to MainActivity,
 * and the connect button leads to ConnectActivity. Each route finishes this screen so it is not
 * kept behind the next one. Views are sized with ScreenUtil scale factors through ViewScaler. The
 * back key also leads to MainActivity.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;

public class NoConDevActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private TextView titleText;
	private DrawableCenterTextView connectTextButton;
	private TextView messageText;
	private TextView subtitleText;
	private ImageView iconImage;
	private Button connectButton;
	private TextView homeText;
	private float widthScale;
	private float heightScale;

	/**
	 * Only homeText and connectButton are given this listener, so clicks on any other view never
	 * arrive here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeText:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.connectButton:
			startActivity(new Intent(this, ConnectActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_con_dev);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		homeText = (TextView) findViewById(R.id.homeText);
		titleText = (TextView) findViewById(R.id.titleText);
		connectTextButton = (DrawableCenterTextView) findViewById(R.id.connectTextButton);
		messageText = (TextView) findViewById(R.id.messageText);
		subtitleText = (TextView) findViewById(R.id.subtitleText);
		connectButton = (Button) findViewById(R.id.connectButton);
		iconImage = (ImageView) findViewById(R.id.iconImage);

		// The width scale and content-height scale are applied to the root's height and to each
		// view's size.
		widthScale = ScreenUtil.getWidthScale(this);
		heightScale = ScreenUtil.getContentHeightScale(this);

		ViewScaler.scaleHeight(rootLayout, heightScale);
		ViewScaler.scaleLayout(homeText, widthScale, heightScale);
		ViewScaler.scaleLayout(titleText, widthScale, heightScale);
		ViewScaler.scaleLayout(connectTextButton, widthScale, heightScale);
		ViewScaler.scaleLayout(messageText, widthScale, heightScale);
		ViewScaler.scaleLayout(subtitleText, widthScale, heightScale);
		ViewScaler.scaleLayout(iconImage, widthScale, heightScale);
		ViewScaler.scaleLayout(connectButton, widthScale, heightScale);

		// connectTextButton gets no listener, so only connectButton opens ConnectActivity.
		homeText.setOnClickListener(this);
		connectButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to MainActivity instead of the previous screen.
		// The event still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
