/*
 * A static contact page. It inflates the layout, scales the title bar, three row containers and
 * ten text views to the screen, and closes when the back button is tapped. Pause and resume are
 * reported to the Umeng MobclickAgent analytics client.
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

public class ContactActivity extends Activity implements OnClickListener
{
	private RelativeLayout rootLayout;
	private Button backButton;
	private TextView titleText;
	/**
	 * The ten texts map to text2–text5 of the first row and text2–text4 of the second and third
	 * rows. contactText1 is the first row's text2.
	 */
	private TextView contactText10;
	private TextView contactText9;
	private TextView contactText8;
	private TextView contactText7;
	private TextView contactText6;
	private TextView contactText5;
	private TextView contactText4;
	private TextView contactText3;
	private TextView contactText2;
	private TextView contactText1;
	private View thirdRow;
	private View secondRow;
	private View firstRow;
	private float density;
	private float screenWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contact);
		//初始化界面组件
		rootLayout = (RelativeLayout) findViewById(R.id.activity_phone_contact_rl);
		backButton = (Button) findViewById(R.id.activity_phone_contact_left_back);
		titleText = (TextView) findViewById(R.id.activity_phone_contact_center_tv);
		firstRow = findViewById(R.id.activity_phone_contact_first_relativelayout);
		secondRow = findViewById(R.id.activity_phone_contact_second_relativelayout);
		thirdRow = findViewById(R.id.activity_phone_contact_third_relativelayout);
		contactText1 = (TextView) findViewById(R.id.activity_phone_contact_first_relativelayout_text2);
		contactText2 = (TextView) findViewById(R.id.activity_phone_contact_first_relativelayout_text3);
		contactText3 = (TextView) findViewById(R.id.activity_phone_contact_first_relativelayout_text4);
		contactText4 = (TextView) findViewById(R.id.activity_phone_contact_first_relativelayout_text5);
		contactText5 = (TextView) findViewById(R.id.activity_phone_contact_second_relativelayout_text2);
		contactText6 = (TextView) findViewById(R.id.activity_phone_contact_second_relativelayout_text3);
		contactText7 = (TextView) findViewById(R.id.activity_phone_contact_second_relativelayout_text4);
		contactText8 = (TextView) findViewById(R.id.activity_phone_contact_third_relativelayout_text2);
		contactText9 = (TextView) findViewById(R.id.activity_phone_contact_third_relativelayout_text3);
		contactText10 = (TextView) findViewById(R.id.activity_phone_contact_third_relativelayout_text4);
		//设置界面适配
		density = ScreenUtil.getWidthScale(this);
		screenWidth = ScreenUtil.getContentHeightScale(this);
		// Here the root layout gets the full width and height scale, not only scaleHeight.
		ViewScaler.scale(rootLayout, density, screenWidth);
		ViewScaler.scale(backButton, density, screenWidth);
		ViewScaler.scale(titleText, density, screenWidth);
		// The rows are scaled only in width and margins, so their height comes from the layout and
		// their scaled texts.
		ViewScaler.scaleWidth(firstRow, density);
		ViewScaler.scaleMargins(firstRow, density, screenWidth);
		ViewScaler.scaleWidth(secondRow, density);
		ViewScaler.scaleMargins(secondRow, density, screenWidth);
		ViewScaler.scaleWidth(thirdRow, density);
		ViewScaler.scaleMargins(thirdRow, density, screenWidth);
		ViewScaler.scale(contactText1, density, screenWidth);
		ViewScaler.scale(contactText2, density, screenWidth);
		ViewScaler.scale(contactText3, density, screenWidth);
		ViewScaler.scale(contactText4, density, screenWidth);
		ViewScaler.scale(contactText5, density, screenWidth);
		ViewScaler.scale(contactText6, density, screenWidth);
		ViewScaler.scale(contactText7, density, screenWidth);
		ViewScaler.scale(contactText8, density, screenWidth);
		ViewScaler.scale(contactText9, density, screenWidth);
		ViewScaler.scale(contactText10, density, screenWidth);


		//设置事件监听
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_phone_contact_left_back:
				finish();
				break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking needs onResume and onPause reported in pairs for each activity.
		MobclickAgent.onPause(this);
		}

		@Override
		protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		}
}
