/*
 * Shows a fixed help screen of fourteen numbered step labels, plus an image and two dividers,
 * sized to the current screen. onCreate looks up each view, sets the title text, and scales the
 * views by a width factor and a content-height factor from ScreenUtil. The only interaction is the
 * back button, which closes the screen. Resume and pause are reported to the Umeng analytics
 * agent.
 */
package com.pelranor.mobconnector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.umeng.analytics.MobclickAgent;

/**
 * Registered as the click listener for the back button only.
 */
public class RootTeachActivity extends Activity implements OnClickListener{
	
	/**
	 * Root of the page. It is scaled first, before any of the views inside it.
	 */
	private RelativeLayout rootLayout;
	
	private View bottomPanel;
	
	private Button backButton;
	private TextView titleView;
	
	private View firstStepImage;
	private View firstStepDivider;
	
	private View secondStepDivider;
	
	private TextView stepOneLabel;
	private TextView stepTwoLabel;
	private TextView stepThreeLabel;
	private TextView stepFourLabel;
	private TextView stepFiveLabel;
	private TextView stepSixLabel;
	private TextView stepSevenLabel;
	private TextView stepEightLabel;
	private TextView stepNineLabel;
	private TextView stepTenLabel;
	private TextView stepElevenLabel;
	private TextView stepTwelveLabel;
	private TextView stepThirteenLabel;
	private TextView stepFourteenLabel;
	
	
	/**
	 * Passed as the x factor to every two-factor ViewScaler call here, with screenScaleY as the y
	 * factor.
	 */
	private float screenScaleX;
	private float screenScaleY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_tip_activity);
		rootLayout = (RelativeLayout) findViewById(R.id.root_tip_main_layout);
		bottomPanel = findViewById(R.id.root_tip_main_layout_bottom);
		backButton = (Button) findViewById(R.id.root_tip_top_panel_btn_back);
		titleView = (TextView) findViewById(R.id.root_tip_top_panel_title);
		titleView.setText("Root帮助");
		firstStepImage = findViewById(R.id.root_tip_first_step_img);
		firstStepDivider = findViewById(R.id.root_tip_first_step_divider);
		secondStepDivider = findViewById(R.id.root_tip_second_step_divider);
		stepOneLabel = (TextView) findViewById(R.id.root_tip_step_one_label);
		stepTwoLabel = (TextView) findViewById(R.id.root_tip_step_two_label);
		stepThreeLabel = (TextView) findViewById(R.id.root_tip_step_three_label);
		stepFourLabel = (TextView) findViewById(R.id.root_tip_step_four_label);
		stepFiveLabel = (TextView) findViewById(R.id.root_tip_step_five_label);
		stepSixLabel = (TextView) findViewById(R.id.root_tip_step_six_label);
		stepSevenLabel = (TextView) findViewById(R.id.root_tip_step_seven_label);
		stepEightLabel = (TextView) findViewById(R.id.root_tip_step_eight_label);
		stepNineLabel = (TextView) findViewById(R.id.root_tip_step_nine_label);
		stepTenLabel = (TextView) findViewById(R.id.root_tip_step_ten_label);
		stepElevenLabel = (TextView) findViewById(R.id.root_tip_step_eleven_label);
		stepTwelveLabel = (TextView) findViewById(R.id.root_tip_step_twelve_label);
		stepThirteenLabel = (TextView) findViewById(R.id.root_tip_step_thirteen_label);
		stepFourteenLabel = (TextView) findViewById(R.id.root_tip_step_fourteen_label);
		
		// Both factors are computed once, before any view is scaled, because every ViewScaler call
		// below needs them.
		screenScaleX = ScreenUtil.getWidthScale(this);
		screenScaleY = ScreenUtil.getContentHeightScale(this);
		
		ViewScaler.scaleLayout(rootLayout, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(backButton, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(titleView, screenScaleX, screenScaleY);
		// The image and the two dividers get only their width and margins scaled, so their heights
		// stay as the layout sets them. The labels and the panels get scaleLayout instead.
		ViewScaler.scaleWidth(firstStepImage, screenScaleX);
		ViewScaler.scaleMargins(firstStepImage, screenScaleX, screenScaleY);
		ViewScaler.scaleWidth(firstStepDivider, screenScaleX);
		ViewScaler.scaleMargins(firstStepDivider, screenScaleX, screenScaleY);
		ViewScaler.scaleWidth(secondStepDivider, screenScaleX);
		ViewScaler.scaleMargins(secondStepDivider, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepOneLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepTwoLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepThreeLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepFourLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepFiveLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepSixLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepSevenLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepEightLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepNineLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepTenLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepElevenLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepTwelveLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepThirteenLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(stepFourteenLabel, screenScaleX, screenScaleY);
		ViewScaler.scaleLayout(bottomPanel, screenScaleX, screenScaleY);
		
		// Only the back button has a listener, so onClick sees only that id. The default branch
		// ignores any other.
		backButton.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_tip_top_panel_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
