/*
 * Sends every GET through one static AsyncHttpClient, so settings made on it, such as the proxy,
 * stay for all later requests. request reads the JVM proxy properties on each call before handing
 * url, params and handler to the client.
 */
package com.common.lib.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous GET on one shared client. The handler's callbacks run on the looper of the thread
 * that created the handler (the main thread for handlers made there). A JVM proxy setting
 * (http.proxyHost, http.proxyPort) applies as it does to HttpURLConnection.
 */
public final class HttpClient {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void request(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			// A missing http.proxyPort falls back to 80; a non-numeric one makes parseInt throw
			// NumberFormatException before any request is sent.
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
		client.get(url, params, handler);
	}
}
