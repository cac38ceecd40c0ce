/*
 * Collects parts into one MultipartEntityBuilder through addFile and addText. upload then builds
 * the entity, posts it and reads the whole response body.
 */
package com.pelranor.mobconnector.util;

import java.io.File;
import java.io.IOException;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * multipart/form-data POST of files and text fields to one URL. upload blocks and returns the
 * response body.
 */
public final class HttpUploader {

	private final String url;
	/**
	 * Parts build up for the object's whole life and upload never clears them, so a second upload
	 * sends them all again.
	 */
	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

	public HttpUploader(String url) {
		this.url = url;
	}

	public final void addFile(String name, File file) {
		builder.addBinaryBody(name, file);
	}

	public final void addText(String name, String value) {
		builder.addTextBody(name, value, ContentType.create("text/plain", "UTF-8"));
	}

	public final byte[] upload() throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		// createSystem takes its settings, such as proxies, from system properties.
		CloseableHttpClient client = HttpClients.createSystem();
		try {
			CloseableHttpResponse response = client.execute(post);
			// The body is returned without any check of the status code.
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			client.close();
		}
	}
}
