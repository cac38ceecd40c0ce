package com.pelranor.mobconnector.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game entry with four layout lists that are created with the object, so the add methods never see
 * a null list. The getters return these live lists, so any change a caller makes shows up here.
 */
public final class GameInfo implements Serializable {
    private int gameId;
	private int appType;
	private String name;
	private String tvPackageName;
	private String tvTarget;
    private String downloadUrl;
    private String description;
    private String remark;
    private String tips;
    private long downloadSize;
    private String introduction;
    private String summary;
    private String logoUrl;
    private String coverUrl;
    private String screenshots;
    private int playerCount;
    private int flags;
    private int bitrate;
    private int maxPlayers;
    private int resolution;
    private int gameRoot;
    private int controlMode;
    private int inputType;
    private int minLevel;
    private int maxLevel;
    private long createTime;
    private long updateTime;
    private long lastModified;
    private int screenWidth;
    private long timestamp;
    private boolean visible;
    private int gravity;
    private boolean enabled;
    private int layoutId;
    private int orientation;
    /**
     * These are raw lists, and only the add methods set their element types: buttons hold
     * ViewInfo, sticks GestureInfo, hotkeys ControlItem, extras Option.
     */
    private List buttons = new ArrayList();
    private List sticks = new ArrayList();
    private List hotkeys = new ArrayList();
    private List extras = new ArrayList();

    public void setGravity(int gravity) {
    	this.gravity = gravity;
    }
    
    public void setDownloadSize(long size) {
    	this.downloadSize = size;
    }
    
    /**
     * Appends in call order with no checks, so null and repeated entries are kept as given.
     */
    public void addButton(ViewInfo button) {
    	buttons.add(button);
    }
    
    public void addExtra(Option option) {
    	extras.add(option);
    }
    
    public void addStick(GestureInfo stick) {
    	sticks.add(stick);
    }
    
    public void addHotkey(ControlItem hotkey) {
    	hotkeys.add(hotkey);
    }
    
	public void setName(String name) {
		this.name = name;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public int getGravity() {
		return gravity;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List getExtras() {
		return extras;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getMaxLevel() {
		return maxLevel;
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

	public int getMinLevel() {
		return minLevel;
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

	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}

	public void setTips(String tips) {
		this.tips = tips;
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

	public int getPlayerCount() {
		return playerCount;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setScreenshots(String screenshots) {
		this.screenshots = screenshots;
	}

	public String getName() {
		return name;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getFlags() {
		return flags;
	}

	public void setGameRoot(int gameRoot) {
		this.gameRoot = gameRoot;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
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

	public long getCreateTime() {
		return createTime;
	}

	public void setControlMode(int controlMode) {
		this.controlMode = controlMode;
	}

	public String getTips() {
		return tips;
	}

	public String getIntroduction() {
		return introduction;
	}
	
	public String getScreenshots() {
		return screenshots;
	}

	public int getGameRoot() {
		return gameRoot;
	}

	public int getControlMode() {
		return controlMode;
	}

	public String getRemark() {
		return remark;
	}

	public String getDescription() {
		return description;
	}

	/** the download task id, android_pkg_path */
	public String getDownloadKey() {
		return description;
	}

	/** the phone APK's package, android_pkg_name */
	public String getPackageName() {
		return remark;
	}

	/** download status (DownloadManager2) */
	public int getDownloadState() {
		return minLevel;
	}

	public void setDownloadState(int state) {
		this.minLevel = state;
	}

	public void setDownloadStatus(int state) {
		this.minLevel = state;
	}

	/** download percentage */
	public int getDownloadProgress() {
		return maxLevel;
	}

	public int getProgress() {
		return maxLevel;
	}

	public int getId() {
		return gameId;
	}

	/** version code, vcode */
	public int getTypeId() {
		return flags;
	}

	/** the phone APK's size, android_pkg_size */
	public long getSize() {
		return controlMode;
	}

	public String getIconUrl() {
		return logoUrl;
	}

	public String getSummary() {
		return summary;
	}

	/** game_type */
	public int getCategory() {
		return maxPlayers;
	}
	
	/**
	 * Returns the live list; callers iterate in the order addButton was called.
	 */
	public List getButtons() {
		return buttons;
	}
	
	public List getHotkeys() {
		return hotkeys;
	}
	
	/**
	 * Writes only seven fields under keys that differ from the field names, such as "game_id" and
	 * "tv_pkgname". If name, tvPackageName or tvTarget is null, JSONObject.put drops that key. The
	 * lists, URLs and timestamps are never written.
	 */
	public String toJson() {
		JSONObject jObj = new JSONObject();
		// This stays empty unless every put succeeds. A JSONException therefore yields "" and
		// never a partial object, unlike AppInfo2.toJson.
		String objStr = "";
		try {
			jObj.put("game_id", gameId);
			jObj.put("apptype", appType);
			jObj.put("name", name);
			jObj.put("tv_pkgname", tvPackageName);
			jObj.put("tv_target", tvTarget);
			jObj.put("gameroot", gameRoot);
			jObj.put("gravity", gravity);
			// Set only after the last put, which is why a failure returns the empty string.
			objStr = jObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objStr;
	}
}
