/*
 * A DownloadException subtype that only carries a message, with no extra state.
 */
package com.solratra.baselib.download;

public class FileAlreadyExistException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
