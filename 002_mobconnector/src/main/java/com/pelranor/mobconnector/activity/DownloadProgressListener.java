/*
 * Forwards download callbacks to DownloadActivity. Finish, progress and error all call refreshGame
 * with the task label, so the sizes passed to onProgress are not used here.
 */
package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.listener.DownloadListener;

final class DownloadProgressListener implements DownloadListener {
	final DownloadActivity owner;
	DownloadProgressListener(final DownloadActivity owner) {
		this.owner = owner;
	}
	@Override // DownloadListener
	public final void onFinish(final String label) {
		owner.refreshGame(label);
	}
	@Override // DownloadListener
	public final void onProgress(final String label, final long totalSize, final long currentSize) {
		owner.refreshGame(label);
	}
	@Override // DownloadListener
	public final void onError(final String label) {
		owner.refreshGame(label);
	}
}
