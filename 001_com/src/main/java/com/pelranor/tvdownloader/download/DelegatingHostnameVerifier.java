package com.pelranor.tvdownloader.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that delegates to the default verifier in place when it was created.
 */
final class DelegatingHostnameVerifier implements HostnameVerifier {

	/**
	 * 创建时的默认校验器.
	 */
	private final HostnameVerifier delegate = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Verifies whether the SSL connection with the host is trusted or not.
	 * @param hostname
	 *            hostname
	 * @param session
	 *            provides information about the host
	 * @return true if SSL connection is trusted, false otherwise
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// The verdict is entirely the delegate's, captured when this object was built; later
		// changes to the default do not reach it.
		return delegate.verify(hostname, session);
	}
}
