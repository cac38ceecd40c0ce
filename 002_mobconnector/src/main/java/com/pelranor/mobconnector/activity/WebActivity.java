/*
 * Shows a web page in a WebView behind a loading indicator. onCreate scales the header and loading
 * views, shows the loading view, hides the WebView and starts loading the page with JavaScript
 * enabled, through a WebPageClient built with this activity. The back key steps through the
 * WebView's history before leaving, and the header's back text finishes the activity at once.
 */
package com.pelranor.mobconnector.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public class WebActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These fields are package-private, so classes in this package, such as WebPageClient, which
	 * receives this activity, can reach them.
	 */
	WebView webView;
	View splashView;
	ImageView loadingIcon;

	private View loadingView;
	private TextView loadingText;
	private Button hiddenButton;
	private Handler handler;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		loadingView = findViewById(R.id.loading_view);
		splashView = findViewById(R.id.ll_splash);
		hiddenButton = (Button) findViewById(R.id.btn_hidden);
		loadingIcon = (ImageView) findViewById(R.id.web_load_iv);
		loadingText = (TextView) findViewById(R.id.loading_text);
		hiddenButton.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.web_loading_rotate);
		loadingIcon.setAnimation(anim);

		TextView backButton = (TextView) findViewById(R.id.web_tv1);
		TextView subtitleView = (TextView) findViewById(R.id.web_tv2);
		backButton.setOnClickListener(this);

		handler = new Handler();

		// 根据屏幕尺寸进行缩放处理
		float widthScale = ScreenUtil.getWidthScale(this);
		float heightScale = ScreenUtil
				.getContentHeightScale(WebActivity.this);

		ViewScaler.scaleHeight(loadingView, heightScale);
		ViewScaler.scaleLayout(backButton, widthScale, heightScale);
		ViewScaler.scaleLayout(subtitleView, widthScale, heightScale);
		ViewScaler.scaleLayout(loadingIcon, widthScale, heightScale);
		ViewScaler.scaleLayout(loadingText, widthScale, heightScale);

		loadingView.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.wv_info);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Setting a WebViewClient before loadUrl keeps this load, and links followed from it,
		// inside the WebView rather than handing them to an outside browser.
		webView.setWebViewClient(new WebPageClient(this));
		webView.loadUrl("http://mobile-connector.example/lead.html");
		webView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through page history only while there is history. Once canGoBack is false,
		// the key reaches the activity's default handling, which closes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// 在当前页面中后退直到回退栈底
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_tv1:
			this.finish();
			break;
		default:
			break;
		}
	}

}
