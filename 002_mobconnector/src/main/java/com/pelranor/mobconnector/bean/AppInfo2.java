/*
 * Holds the metadata of one app as a serializable bean that is filled through setters, with
 * getters for the name, icon, package URL, tag, description and file size. Of all the fields, only
 * appId and apkName are read by toJson, which turns them into a small JSON string.
 */
package com.pelranor.mobconnector.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo2 implements Serializable {
	private int appId;
	private String appName;
	private String iconUrl;
	private int versionCode;
	private long updateTime;
	private String packageUrl;
	private String category;
	private int sortIndex;
	private int flags;
	private String tag;
	private String downloadUrl;
	private String description;
	private long fileSize;
	private String thumbUrl;
	private String apkName;
	private String brief;
	private String author;


	public String getAppName() {
		return appName;
	}

	public void setAppId(int appid) {
		appId = appid;
	}

	public void setFileSize(long size) {
		fileSize = size;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setPackageUrl(String packageUrl) {
		this.packageUrl = packageUrl;
	}

	public String getPackageUrl() {
		return packageUrl;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Builds an object with just two keys, appid and tvapkname. org.json drops a key whose value
	 * is null, so an unset apkName gives only the id: appId 7 yields {"appid":7}. If a put throws,
	 * the exception is printed and the string of whatever was already added is still returned.
	 */
	public String toJson() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("appid", appId);
			jObj.put("tvapkname", apkName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	
	public void setBrief(String brief) {
		this.brief = brief;
	}
}
