/*
 * Callbacks through which the download manager reports a URL's progress, failure, completion and
 * addition.
 */
package com.solratra.baselib.download;

public interface DownLoadListener {
	public void downloding(String url, String speed, String progress,
			long totalsize, long downsize);

	public void downloadFail(String url, Throwable e);

	public void downloadFinish(String url);

	public void addDownLoad(String url, boolean iseffective);
}
