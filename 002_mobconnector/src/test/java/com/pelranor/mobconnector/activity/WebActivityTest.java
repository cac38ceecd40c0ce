/*
 * Checks the web tutorial screen, calling its WebViewClient by hand through the shadow WebView in
 * place of a real page load. The loading overlay covers the hidden WebView until the page is
 * reported finished. Links load in the same view. Back steps through the shadow's history, and the
 * screen's own back text finishes the activity.
 */
package com.pelranor.mobconnector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.pelranor.mobconnector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web tutorial page: loading overlay, page shown once loaded, links inside, Back through history, the back button. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void thePageLoadsBehindTheOverlayLinksStayInsideAndBackWalksHistory() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		WebView view = (WebView) web.findViewById(R.id.wv_info);
		ShadowWebView shadow = shadowOf(view);
		// The page is requested in onCreate with JavaScript enabled, and the view stays hidden
		// behind the overlay.
		assertEquals("http://mobile-connector.example/lead.html", shadow.getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, web.findViewById(R.id.ll_splash).getVisibility());
		assertEquals(View.GONE, view.getVisibility());

		// the WebView reports the page as loaded to its client
		shadow.getWebViewClient().onPageStarted(view, shadow.getLastLoadedUrl(), null);
		// Only onPageFinished swaps the overlay for the page. onPageStarted alone changes neither.
		shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.ll_splash).getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());

		// a link on the page opens in the same view
		shadow.pushEntryToHistory("http://mobile-connector.example/lead.html");
		// Returning true means the client loaded the link itself, so the shadow's last loaded URL
		// becomes the new page.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://mobile-connector.example/step2.html"));
		assertEquals("http://mobile-connector.example/step2.html", shadow.getLastLoadedUrl());
		// The history now holds two entries, so there is one step to go back.
		shadow.pushEntryToHistory("http://mobile-connector.example/step2.html");

		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(web.isFinishing());
		// Back went back one page instead of finishing, leaving no further history.
		assertFalse(view.canGoBack());
		web.findViewById(R.id.web_tv1).performClick();
		assertTrue(web.isFinishing());
	}
}
