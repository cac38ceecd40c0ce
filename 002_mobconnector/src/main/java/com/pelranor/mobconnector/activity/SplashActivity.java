package com.pelranor.mobconnector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ImageView logo = (ImageView)findViewById(R.id.logo);
		ImageView logoGirl = (ImageView)findViewById(R.id.logoGirl);
		TextView copyrightLabel = (TextView)findViewById(R.id.copyRight);
		copyrightLabel.setText("©2015 Example Studio");
		float scaleFactor = ScreenUtil.getWidthScale(this);
		float yScale = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleLayout(logo, scaleFactor, yScale);
		ViewScaler.scaleLayout(logoGirl, scaleFactor, yScale);
		ViewScaler.scaleLayout(copyrightLabel, scaleFactor, yScale);
		// The Handler is created on the main thread in onCreate, so the runnable runs on that
		// thread. It is posted whether or not the user leaves within the two seconds.
		new Handler().postDelayed(new SplashStartRunnable(SplashActivity.this), 2000);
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
