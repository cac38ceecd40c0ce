/*
 * Builds the screen from the wifi_break layout. It scales the root's height, and the layout of the
 * back button, icon, message and title, by ScreenUtil's width and height factors.
 */
package com.pelranor.mobconnector.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

/**
 * Static screen opened by BreakHandler and MainMessageHandler on message what == 5. The back button is the only control
 * that reacts.
 */
public class WiFiBreak extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rootLayout;

	private Button backButton;
	private TextView titleText;
	private ImageView iconView;
	private TextView messageText;
	/**
	 * Kept as fields, but read only inside onCreate.
	 */
	private float widthScale;
	private float heightScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_break);
		rootLayout = (RelativeLayout) findViewById(R.id.nowifi_above);
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.nowifi_title);
		iconView = (ImageView) findViewById(R.id.nowifi_ku);
		messageText = (TextView) findViewById(R.id.tv_msg);

		// 根据屏幕尺寸进行缩放处理
		widthScale = ScreenUtil.getWidthScale(this);
		heightScale = ScreenUtil.getContentHeightScale(WiFiBreak.this);

		// The root layout gets only its height scaled. Its four children get their whole layout
		// scaled with both factors.
		ViewScaler.scaleHeight(rootLayout, heightScale);
		ViewScaler.scaleLayout(backButton, widthScale, heightScale);
		ViewScaler.scaleLayout(iconView, widthScale, heightScale);
		ViewScaler.scaleLayout(messageText, widthScale, heightScale);
		ViewScaler.scaleLayout(titleText, widthScale, heightScale);

		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing returns to whichever screen opened this one.
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
}
