/*
 * Lazily created singleton that turns DeviceInfo's query string into loopj RequestParams and
 * passes on a few DeviceInfo values. createParams splits the string on '&' and '=' and decodes
 * each value. The two-argument form adds action and pageid on top.
 */
package com.pelranor.mobconnector.util;

import com.loopj.android.http.RequestParams;
import com.pelranor.tvdownloader.download.DeviceInfo;

import java.net.URLDecoder;

/**
 * The phone's device and app parameters sent with every request. They come from DeviceInfo,
 * which PelranorManager initialises with the app context.
 */
public final class RequestFactory {
	private static RequestFactory instance;
	private String serverAddress;

	private RequestFactory() {
	}

	public static RequestFactory getInstance() {
		if (instance == null) {
			instance = new RequestFactory();
		}
		return instance;
	}

	/**
	 * The device parameters as a query string (no leading '?').
	 */
	public String getBaseUrl() {
		return DeviceInfo.getInstance().toNetString();
	}

	/**
	 * A new parameter set holding the device parameters.
	 */
	public RequestParams createParams() {
		RequestParams params = new RequestParams();
		String base = getBaseUrl();
		if (base.length() > 0) {
			// Example: "cid=3&name=a%20b" gives cid "3" and name "a b"; keys are not decoded.
			for (String pair : base.split("&")) {
				// A pair without '=' gives -1, so substring throws inside the try and that pair is
				// skipped after its stack trace. A value may itself contain '=', since only the
				// first one splits.
				int i = pair.indexOf('=');
				try {
					params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return params;
	}

	/**
	 * createParams plus a page of a topic or list.
	 */
	public RequestParams createParams(String action, String pageId) {
		RequestParams params = createParams();
		params.put("action", action);
		params.put("pageid", pageId);
		return params;
	}

	public int getCid() {
		return DeviceInfo.getInstance().getCid();
	}

	public String getPackageName() {
		return DeviceInfo.getInstance().getAppPkgName();
	}

	public int getVersionCode() {
		return DeviceInfo.getInstance().getVcode();
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
}
