/*
 * Callbacks the manager gives each DownloadTask, forwarding its start, progress, finish and error.
 */
package com.solratra.baselib.download;

public interface DownloadTaskListener {
	public void preDownload(DownloadTask task);
	public void updateProcess(DownloadTask task);
	public void finishDownload(DownloadTask task);
	public void errorDownload(DownloadTask task, Throwable e);
}
