/*
 * Tells the user that a feature needs root on the connected device and tracks the device's use
 * state. onCreate registers the activity with MyJniManager as the use-state listener and asks the
 * current device for its state. The answer arrives in onPageSelected, which updates the device
 * info and posts a NoRootStateRunnable. Depending on rootState, the request button either opens
 * RootTeachActivity or shows a spinner and starts a NoRootCheckThread. The "isGame" extra, true by
 * default, changes only the message text.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;

public class NoRoot extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rootLayout;
	TextView titleText;
	DrawableCenterTextView rootTextButton;
	TextView messageText;
	ImageView iconImage;
	TextView hintText;
	Button rootRequestButton;
	private TextView homeText;

	View loadingPanel;
	View progressView;
	ImageView spinnerImage;

	private float widthScale;
	private float heightScale;
	boolean isGame;

	private Handler handler;

	/**
	 * Compared in onClick: 0 or 3 opens RootTeachActivity, and any other value runs the check.
	 */
	int rootState;

	@Override
	public final void onPageSelected(int state) {
		// State 0, or a current device of type 2, sets use state 1. Any other case sets 0, and
		// with no current device (its connection dropped) none is set. The view update is posted
		// to the handler so it runs on the UI thread.
		DeviceInfo2 curInfo = MyJniManager.getInstance().getCurInfo();
		if (curInfo != null) {
			if (state == 0 || curInfo.getType() == 2) {
				curInfo.setUseState(1);
			} else {
				curInfo.setUseState(0);
			}
		}

		handler.post(new NoRootStateRunnable(this, state));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeText:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.rootRequestButton:
			if (rootState == 0 || rootState == 3) {
				startActivity(new Intent(this, RootTeachActivity.class));
			} else {
				// Shows progressView with a rotating spinner and hides loadingPanel, then runs the
				// check on a new NoRootCheckThread so the click returns at once.
				progressView.setVisibility(View.VISIBLE);
				Animation rotate = AnimationUtils.loadAnimation(this,
						R.anim.loadrotate);
				spinnerImage.setAnimation(rotate);
				loadingPanel.setVisibility(View.GONE);

				new NoRootCheckThread(this).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_root);

		// A caller that omits the extra gets the layout's own message. false switches the message
		// to say this function needs root permission.
		isGame = getIntent().getBooleanExtra("isGame", true);

		loadingPanel = (View) findViewById(R.id.loadingPanel);
		progressView = (View) findViewById(R.id.progressView);
		spinnerImage = (ImageView) findViewById(R.id.spinnerImage);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		homeText = (TextView) findViewById(R.id.homeText);
		titleText = (TextView) findViewById(R.id.titleText);
		rootTextButton = (DrawableCenterTextView) findViewById(R.id.rootTextButton);
		messageText = (TextView) findViewById(R.id.messageText);
		hintText = (TextView) findViewById(R.id.hintText);
		rootRequestButton = (Button) findViewById(R.id.rootRequestButton);
		iconImage = (ImageView) findViewById(R.id.iconImage);

		if (!isGame) {
			messageText.setText("操作该功能需要Root权限支持");
		}

		widthScale = ScreenUtil.getWidthScale(this);
		heightScale = ScreenUtil.getContentHeightScale(this);

		ViewScaler.scaleHeight(rootLayout, heightScale);
		ViewScaler.scaleLayout(homeText, widthScale, heightScale);
		ViewScaler.scaleLayout(titleText, widthScale, heightScale);
		ViewScaler.scaleLayout(rootTextButton, widthScale, heightScale);
		ViewScaler.scaleLayout(messageText, widthScale, heightScale);
		ViewScaler.scaleLayout(hintText, widthScale, heightScale);
		ViewScaler.scaleLayout(iconImage, widthScale, heightScale);
		ViewScaler.scaleLayout(rootRequestButton, widthScale, heightScale);

		homeText.setOnClickListener(this);
		rootRequestButton.setOnClickListener(this);
		// The request button starts hidden; the spinner animation is set and loadingPanel hidden
		// before any state is known.
		rootRequestButton.setVisibility(View.GONE);

		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.loadrotate);
		spinnerImage.setAnimation(rotate);
		loadingPanel.setVisibility(View.GONE);

		// ready for the TV's answer, which can come before onStart
		handler = new Handler();
		// Registration comes before checkUseState so the reply has a receiver. With no current
		// device, no check is sent.
		MyJniManager.getInstance().setUseStateListener(this);
		DeviceInfo2 devInfo = MyJniManager.getInstance().getCurInfo();
		if (devInfo != null) {
			MyJniManager.getInstance().checkUseState(devInfo.getIp(),
					devInfo.getPort());
		}

	}
}
