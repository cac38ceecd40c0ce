/*
 * Plain holder for one stored download row (URL, local path and status), fixed at construction and
 * only read back.
 */
package com.solratra.baselib.model;

/**
 * One unfinished download as FileDataManager keeps it.
 */
public class FileInfo {
	private String url;
	private String loaclPath;
	private int staue;

	public FileInfo(String url, String loaclPath, int staue) {
		this.url = url;
		this.loaclPath = loaclPath;
		this.staue = staue;
	}

	public String getUrl() {
		return url;
	}

	public String getLoaclPath() {
		return loaclPath;
	}

	public int getStaue() {
		return staue;
	}
}
