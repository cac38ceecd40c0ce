/*
 * Checked exception carrying only a message, which DownloadTask throws for a bad HTTP status, a
 * short transfer or a failed rename.
 */
package com.solratra.baselib.download;

/**
 * A download that cannot go on; its message reaches DownLoadListener.downloadFail.
 */
public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}
}
