/*
 * Performs a blocking HTTP GET with ten-second connect and read timeouts and returns the whole
 * body decoded as UTF-8, or null on any failure.
 */
package com.solratra.baselib.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET.
 */
public final class HttpUtils {

	/** the body of a 200 answer, or null */
	public static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				// Any status other than 200 yields null without reading the body, and the finally
				// block still disconnects.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Malformed URLs, timeouts and I/O errors all end up here and are reported as null.
			e.printStackTrace();
			return null;
		}
	}
}
