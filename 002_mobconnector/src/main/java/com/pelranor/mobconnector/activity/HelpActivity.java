/*
 * Shows a fixed help page of connection troubleshooting tips, with a back button that closes it.
 * onCreate builds each tip by putting the app_item string resource in front of a fixed sentence,
 * then scales every view by the screen's width and content-height factors. Unlike the search and
 * gesture screens, it extends Activity directly and forwards onPause and onResume to MobclickAgent
 * itself.
 */
package com.pelranor.mobconnector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity implements android.view.View.OnClickListener {

	private RelativeLayout rootLayout;
	private Button backButton;
	private TextView titleText;
	private TextView headerText;
	private TextView versionTip;
	private TextView networkTip;
	private TextView latencyTip;
	private TextView distanceTip;
	private TextView rangeTip;
	private TextView hardwareTip;
	private TextView distanceTip2;
	private TextView rangeTip2;
	private TextView noteText;
	private TextView noteText2;
	private View divider1;
	private View divider2;
	private View divider3;
	private float screenWidth;
	private float screenHeight;

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener, so any other id falls through and
		// does nothing.
		switch (view.getId()) {
		case R.id.helpBackButton:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, which return views from
		// it.
		setContentView(R.layout.activity_help);
		rootLayout = (RelativeLayout) findViewById(R.id.helpRootLayout);
		backButton = (Button) findViewById(R.id.helpBackButton);
		titleText = (TextView) findViewById(R.id.titleText);
		divider1 = findViewById(R.id.divider1);
		divider2 = findViewById(R.id.divider2);
		divider3 = findViewById(R.id.divider3);
		headerText = (TextView) findViewById(R.id.headerText);
		versionTip = (TextView) findViewById(R.id.versionTip);
		networkTip = (TextView) findViewById(R.id.networkTip);
		noteText = (TextView) findViewById(R.id.noteText);
		latencyTip = (TextView) findViewById(R.id.latencyTip);
		distanceTip = (TextView) findViewById(R.id.distanceTip);
		rangeTip = (TextView) findViewById(R.id.rangeTip);
		noteText2 = (TextView) findViewById(R.id.noteText2);
		hardwareTip = (TextView) findViewById(R.id.hardwareTip);
		distanceTip2 = (TextView) findViewById(R.id.distanceTip2);
		rangeTip2 = (TextView) findViewById(R.id.rangeTip2);
		// Each tip is the app_item resource text followed by its sentence. The StringBuilder chain
		// is the same as plain concatenation, and the resource is looked up again for every tip.
		versionTip.setText((new StringBuilder("")).append(
				getResources().getString(R.string.app_item)).append(
				"请确认您安装的是星云最新TV版,最新版可在星云官网(www.xingyun.example)下载").toString());
		networkTip.setText((new StringBuilder("")).append(
				getResources().getString(R.string.app_item)).append("确认手机与电视处于同个路由器网络上").toString());
		latencyTip
				.setText((new StringBuilder(""))
						.append(getResources()
								.getString(R.string.app_item))
						.append("星云手机版与电视版的连接是基于网络连接实现的,出现延迟是因为网络阻塞导致.请您在游戏过程中,不要使用其他网络设备进行大文件下载或者在线电视等操作")
						.toString());
		distanceTip
				.setText((new StringBuilder("")).append(
						getResources().getString(R.string.app_item)).append(
						"建议您的路由器不要与电视、手机距离太远").toString());
		rangeTip
				.setText((new StringBuilder("")).append(
						getResources().getString(R.string.app_item)).append(
						"WIFI在空阔的地方(不含隔墙)的有效距离仅有30米").toString());
		hardwareTip
				.setText((new StringBuilder(""))
						.append(getResources()
								.getString(R.string.app_item))
						.append("此情况可能是因为您的电视或机顶盒硬件配置导致,建议您选择文件较小的游戏再次尝试").toString());
		// distanceTip2 and rangeTip2 repeat the exact sentences of distanceTip and rangeTip.
		distanceTip2.setText((new StringBuilder("")).append(
				getResources().getString(R.string.app_item)).append(
				"建议您的路由器不要与电视、手机距离太远").toString());
		rangeTip2.setText((new StringBuilder("")).append(
				getResources().getString(R.string.app_item)).append(
				"WIFI在空阔的地方(不含隔墙)的有效距离仅有30米").toString());
		// Scale factors are read after the texts are set. Here the root is scaled in both
		// dimensions, while the search and gesture screens scale only its height.
		screenWidth = ScreenUtil.getWidthScale(this);
		screenHeight = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleLayout(rootLayout, screenWidth, screenHeight);
		ViewScaler.scaleLayout(backButton, screenWidth, screenHeight);
		ViewScaler.scaleLayout(titleText, screenWidth, screenHeight);
		// Dividers get their width and margins scaled but keep the height from the layout.
		ViewScaler.scaleWidth(divider1, screenWidth);
		ViewScaler.scaleMargins(divider1, screenWidth, screenHeight);
		ViewScaler.scaleWidth(divider2, screenWidth);
		ViewScaler.scaleMargins(divider2, screenWidth, screenHeight);
		ViewScaler.scaleWidth(divider3, screenWidth);
		ViewScaler.scaleMargins(divider3, screenWidth, screenHeight);
		ViewScaler.scaleLayout(headerText, screenWidth, screenHeight);
		ViewScaler.scaleLayout(versionTip, screenWidth, screenHeight);
		ViewScaler.scaleLayout(networkTip, screenWidth, screenHeight);
		ViewScaler.scaleLayout(noteText, screenWidth, screenHeight);
		ViewScaler.scaleLayout(latencyTip, screenWidth, screenHeight);
		ViewScaler.scaleLayout(distanceTip, screenWidth, screenHeight);
		ViewScaler.scaleLayout(rangeTip, screenWidth, screenHeight);
		ViewScaler.scaleLayout(noteText2, screenWidth, screenHeight);
		ViewScaler.scaleLayout(hardwareTip, screenWidth, screenHeight);
		ViewScaler.scaleLayout(distanceTip2, screenWidth, screenHeight);
		ViewScaler.scaleLayout(rangeTip2, screenWidth, screenHeight);
		backButton.setOnClickListener(this);
	}

	/**
	 * Pause and resume are reported to MobclickAgent in matching pairs, each after the superclass
	 * call, so the agent can keep per-screen session statistics.
	 */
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
