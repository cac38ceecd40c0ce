/*
 * Displays the memory figures that the connected TV reports through MyJniManager and lets the user
 * ask the TV to clean up. onCreate registers this activity as the report listener and sends a
 * speed query with 0 as its last argument. The clean button sends the same query with 1 and starts
 * the cleaning animation. Reports reach onReport and are passed to a TvSpeedUpRunnable posted on
 * the main thread.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.listener.ReportListener;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;

/**
 * Shows the TV's memory use and runs a speed-up clean. The screen has three states: memory
 * (showMemoryState), cleaning (set in onClick) and result (showReleaseState).
 */
public class TvSpeedUpActivity extends BaseActivity implements
		View.OnClickListener, ReportListener {

	/**
	 * Set only when cleaning starts in onClick and null until then, which is why showReleaseState
	 * checks it before stopping.
	 */
	@SuppressWarnings("deprecation")
	AnimationDrawable loadingAnimation;

	private RelativeLayout rootLayout;

	private TextView backButton, subtitleView;
	private DrawableCenterTextView centerTextView;
	ImageView iconView;
	TextView statusText, detailText, barView, valueText, unitText;
	Button cleanButton, homeButton;
	ImageView loadingIcon;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread. Work posted
	 * from onReport therefore runs there, whichever thread the report comes in on.
	 */
	private final Handler handler = new Handler();
	private float widthScale;
	private float heightScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tv_speedup);
		rootLayout = (RelativeLayout) findViewById(R.id.tvspeedup_rl1);
		backButton = (TextView) findViewById(R.id.tvspeedup_tv1);
		subtitleView = (TextView) findViewById(R.id.tvspeedup_tv2);
		centerTextView = (DrawableCenterTextView) findViewById(R.id.center_text);
		iconView = (ImageView) findViewById(R.id.bg);
		statusText = (TextView) findViewById(R.id.tv_type);
		barView = (TextView) findViewById(R.id.temp_bar);
		cleanButton = (Button) findViewById(R.id.btn_clear);
		homeButton = (Button) findViewById(R.id.btn_home);
		detailText = (TextView) findViewById(R.id.tv_info);
		valueText = (TextView) findViewById(R.id.tv_value);
		unitText = (TextView) findViewById(R.id.tv_unit);
		loadingIcon = (ImageView) findViewById(R.id.tvspeedup_animation);

		cleanButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		// 根据屏幕尺寸进行缩放处理
		widthScale = ScreenUtil.getWidthScale(this);
		// Both factors come from ScreenUtil and are applied to each of the views scaled below.
		heightScale = ScreenUtil.getContentHeightScale(TvSpeedUpActivity.this);

		ViewScaler.scaleHeight(rootLayout, heightScale);
		ViewScaler.scaleWidth(barView, widthScale);
		ViewScaler.scaleMargins(barView, widthScale, heightScale);
		ViewScaler.scaleLayout(backButton, widthScale, heightScale);
		ViewScaler.scaleLayout(subtitleView, widthScale, heightScale);
		ViewScaler.scaleLayout(centerTextView, widthScale, heightScale);
		// The icon uses heightScale for both width and height, so it keeps its proportions. The
		// bar's width follows widthScale instead.
		ViewScaler.scaleWidth(iconView, heightScale);
		ViewScaler.scaleHeight(iconView, heightScale);
		ViewScaler.scaleMargins(iconView, widthScale, heightScale);
		ViewScaler.scaleLayout(statusText, widthScale, heightScale);
		ViewScaler.scaleLayout(cleanButton, widthScale, heightScale);
		ViewScaler.scaleLayout(detailText, widthScale, heightScale);
		ViewScaler.scaleLayout(homeButton, widthScale, heightScale);
		ViewScaler.scaleLayout(valueText, widthScale, heightScale);
		ViewScaler.scaleLayout(unitText, widthScale, heightScale);
		ViewScaler.scaleLayout(loadingIcon, widthScale, heightScale);

		// The screen always starts in the memory state, even with no TV connected. No figures are
		// set in this method.
		showMemoryState();

		// The listener is set before the query is sent, so the report for that query reaches this
		// activity. The query is skipped when there is no current TV or it does not support
		// speed-up, which leaves the memory state without figures.
		MyJniManager.getInstance().setMemoSpeedListener(this);
		DeviceInfo2 tvInfo = MyJniManager.getInstance().getCurInfo();
		if (tvInfo != null && tvInfo.isSpeedUpSupported()) {
			MyJniManager.getInstance().getSpeedInfo(tvInfo.getAddress(),
					tvInfo.getPort(), 0);
		}
	}

	// 停止清理动画并显示提速结果
	static void showReleaseState(TvSpeedUpActivity activity) {
		// loadingAnimation is null when onClick never started cleaning.
		if (activity.loadingAnimation != null) {
			activity.loadingAnimation.stop();
		}
		activity.iconView.setVisibility(View.VISIBLE);
		activity.statusText.setVisibility(View.VISIBLE);
		activity.barView.setVisibility(View.VISIBLE);
		// The result state differs from the memory state in four ways: the clean button is hidden,
		// the home button and detail text are shown, the icon background changes, and the text and
		// bar colour changes.
		activity.cleanButton.setVisibility(View.GONE);
		activity.homeButton.setVisibility(View.VISIBLE);
		activity.detailText.setVisibility(View.VISIBLE);
		activity.valueText.setVisibility(View.VISIBLE);
		activity.unitText.setVisibility(View.VISIBLE);
		activity.loadingIcon.setVisibility(View.GONE);

		activity.iconView.setBackgroundResource(R.drawable.speedup_result_bg);

		activity.statusText.setText("为您提速");
		activity.statusText.setTextColor(Color.parseColor("#2cc780"));
		activity.unitText.setTextColor(Color.parseColor("#2cc780"));
		activity.valueText.setTextColor(Color.parseColor("#2cc780"));
		activity.barView.setBackgroundColor(Color.parseColor("#2cc780"));
	}

	@SuppressWarnings("deprecation")
	final void showMemoryState() {
		iconView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		barView.setVisibility(View.VISIBLE);
		cleanButton.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.GONE);
		detailText.setVisibility(View.GONE);
		valueText.setVisibility(View.VISIBLE);
		unitText.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.GONE);

		iconView.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.speedup_memory_bg));

		statusText.setText("已使用内存");
		statusText.setTextColor(Color.parseColor("#18b4ed"));
		unitText.setTextColor(Color.parseColor("#18b4ed"));
		valueText.setTextColor(Color.parseColor("#18b4ed"));
		barView.setBackgroundColor(Color.parseColor("#18b4ed"));
	}

	@Override
	public final void onReport(String totalMemory, String usedMemory,
			String percent, int status) {
		// Only posts. The status and the three memory strings are passed on exactly as received.
		handler.post(new TvSpeedUpRunnable(this, status, totalMemory,
				usedMemory, percent));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvspeedup_tv1:
			this.finish();
			break;
		case R.id.btn_clear:
			// When connected, this sends the query with 1 as its last argument and switches to the
			// cleaning state, in which only the icon, status text and animation are visible. When
			// not connected, a toast is shown and the screen stays as it is.
			if (MyJniManager.getInstance().isConnected()) {
				MyJniManager
						.getInstance()
						.getSpeedInfo(
								MyJniManager.getInstance().getCurInfo().getAddress(),
								MyJniManager.getInstance().getCurInfo().getPort(), 1);
				iconView.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				barView.setVisibility(View.GONE);
				cleanButton.setVisibility(View.GONE);
				homeButton.setVisibility(View.GONE);
				detailText.setVisibility(View.GONE);
				valueText.setVisibility(View.GONE);
				unitText.setVisibility(View.GONE);
				loadingIcon.setVisibility(View.VISIBLE);
				statusText.setText("正在清理中");
				loadingIcon.setImageResource(R.drawable.speedup_cleaning);
				// The cast requires speedup_cleaning to be an animation-list drawable. The
				// animation is kept in loadingAnimation so showReleaseState can stop it.
				loadingAnimation = (AnimationDrawable) loadingIcon
						.getDrawable();
				loadingAnimation.start();
			} else {
				Toast.makeText(this, "您未连接电视,请连接电视哦...",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_home:
			// Finishing after opening MainActivity means back does not return to this screen.
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
			break;
		default:
			break;
		}
	}
}
