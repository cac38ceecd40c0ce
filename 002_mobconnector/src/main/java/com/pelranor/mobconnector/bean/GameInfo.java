/*
 * Describes one game: its identity and TV-side package, download and media URLs, sizes, download
 * state and progress, and an on-screen control layout kept in four lists of buttons, gestures,
 * rockers and extra options. Values arrive through setters and add methods, and getters and toJson
 * read them back. The list getters hand out the stored lists themselves, so anything a caller adds
 * or removes changes this object. toJson sends only the identity, type, TV target, root and
 * gravity fields.
 */
package com.pelranor.mobconnector.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameInfo implements Serializable {
    private int gameId;
	private int appType;
	private String name;
	private String tvPackageName;
	private String tvTarget;
    private String loadingUrl;
    private String apkUrl;
    private String packageName;
    private String typeName;
    private long downloadSize;
    private String introduction;
    private String summary;
    private String logoUrl;
    private String coverUrl;
    private String imageZipUrl;
    private int bgTouch;
    private int versionCode;
    private int bitrate;
    private int gameType;
    private int resolution;
    private int gameRoot;
    /**
     * Held as an int, unlike downloadSize and tvSize, so its setter and getter carry values only
     * up to Integer.MAX_VALUE.
     */
    private int apkSize;
    private int inputType;
    private int downloadState;
    private int progress;
    private long tvSize;
    private long updateTime;
    private long lastModified;
    private int screenWidth;
    private long timestamp;
    private boolean editMode;
    private int gravity;
    private boolean enabled;
    private int layoutId;
    private int gameParam;
    /**
     * These are raw lists, and only the add methods set their element types: buttons hold
     * ViewInfo, gestures GestureInfo, rockers ControlItem, extras Option.
     */
    private List buttons = new ArrayList();
    private List gestures = new ArrayList();
    private List rockers = new ArrayList();
    private List extras = new ArrayList();

    public void setGravity(int gravity) {
    	this.gravity = gravity;
    }
    
    public void setDownloadSize(long size) {
    	this.downloadSize = size;
    }
    
    /**
     * Appends without checking for null or duplicates, so the same ViewInfo added twice appears
     * twice. getButtons returns the buttons in the order they were added.
     */
    public void addButton(ViewInfo button) {
    	buttons.add(button);
    }
    
    /**
     * Options go into extras, which getExtras returns as the same live list.
     */
    public void addExtra(Option option) {
    	extras.add(option);
    }
    
    public void addGesture(GestureInfo gesture) {
    	gestures.add(gesture);
    }
    
    public void addRocker(ControlItem rocker) {
    	rockers.add(rocker);
    }
    
	public void setName(String name) {
		this.name = name;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	public int getGravity() {
		return gravity;
	}
	
	public void setGameParam(int gameParam) {
		this.gameParam = gameParam;
	}

	public void setTvSize(long tvSize) {
		this.tvSize = tvSize;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns the stored list itself, not a copy. Because the list is raw, each element must be
	 * cast to Option when it is read.
	 */
	public List getExtras() {
		return extras;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getGameParam() {
		return gameParam;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setLoadingUrl(String loadingUrl) {
		this.loadingUrl = loadingUrl;
	}

	public int getProgress() {
		return progress;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTvPackageName(String tvPackageName) {
		this.tvPackageName = tvPackageName;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public void setTvTarget(String tvTarget) {
		this.tvTarget = tvTarget;
	}

	public int getGameId() {
		return gameId;
	}

	public void setBgTouch(int bgTouch) {
		this.bgTouch = bgTouch;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getAppType() {
		return appType;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getBgTouch() {
		return bgTouch;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setImageZipUrl(String imageZipUrl) {
		this.imageZipUrl = imageZipUrl;
	}

	public String getName() {
		return name;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setGameRoot(int gameRoot) {
		this.gameRoot = gameRoot;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public String getLoadingUrl() {
		return loadingUrl;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public String getTvPackageName() {
		return tvPackageName;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public long getTvSize() {
		return tvSize;
	}

	public void setApkSize(int apkSize) {
		this.apkSize = apkSize;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getIntroduction() {
		return introduction;
	}
	
	public String getImageZipUrl() {
		return imageZipUrl;
	}

	public int getGameRoot() {
		return gameRoot;
	}

	public int getApkSize() {
		return apkSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getSummary() {
		return summary;
	}

	public int getGameType() {
		return gameType;
	}
	
	/**
	 * Returns the live button list. Changes made through it, or later calls to addButton, show up
	 * in every holder of the reference.
	 */
	public List getButtons() {
		return buttons;
	}
	
	/**
	 * Returns the live rocker list, whose elements are ControlItem objects added through
	 * addRocker.
	 */
	public List getRockers() {
		return rockers;
	}
	
	/**
	 * Writes seven fields under the keys game_id, apptype, name, tv_pkgname, tv_target, gameroot
	 * and gravity. Null strings are left out because org.json removes a key that is put with null.
	 * A JSONException here yields an empty string, unlike the app bean's toJson, because objStr is
	 * assigned only after every put succeeds. Example: gameId 12, appType 1 and no other fields
	 * set gives game_id 12, apptype 1, gameroot 0 and gravity 0.
	 */
	public String toJson() {
		JSONObject jObj = new JSONObject();
		String objStr = "";
		try {
			jObj.put("game_id", gameId);
			jObj.put("apptype", appType);
			jObj.put("name", name);
			jObj.put("tv_pkgname", tvPackageName);
			jObj.put("tv_target", tvTarget);
			jObj.put("gameroot", gameRoot);
			jObj.put("gravity", gravity);
			objStr = jObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objStr;
	}
}
