/*
 * Hides the activity's loading splash and shows the WebView once a page finishes loading, and
 * keeps every clicked link inside that same WebView.
 */
package com.pelranor.mobconnector.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient {

	final WebActivity activity;

	WebPageClient(final WebActivity webactivity) {
		this.activity = webactivity;
	}

	@Override
	public final void onPageFinished(WebView webview, String s) {
		activity.loadingIcon.clearAnimation();
		activity.splashView.setVisibility(View.GONE);
		activity.webView.setVisibility(View.VISIBLE);
		super.onPageFinished(webview, s);
	}

	@Override
	public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
		super.onPageStarted(webview, s, bitmap);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
		// Returning true after loadUrl stops the system from opening another app for the link.
		webview.loadUrl(s);
		return true;
	}

}
