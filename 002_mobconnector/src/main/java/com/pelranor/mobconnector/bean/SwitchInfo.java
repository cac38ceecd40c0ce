/*
 * Keeps the app-wide feature switches and service URLs in one shared instance. parse copies values
 * from a JSON string into that instance. loadFromPrefs fills the URL fields from shared
 * preferences, falling back to built-in defaults, and then starts a SwitchFetcher on the same
 * object. Both paths write to the single object that getInstance returns, so a later call
 * overwrites what an earlier one set for the same field. Getters hand the current values to the
 * rest of the app.
 */
package com.pelranor.mobconnector.bean;

import android.content.Context;

import com.pelranor.mobconnector.util.SettingsPrefs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwitchInfo implements Serializable {
    /**
     * The single shared object, created on the first getInstance call. The constructor is private,
     * so code outside the class can reach it only through getInstance.
     */
    private static SwitchInfo instance;
	private int exitGameSwitch;
	private int exitAppSwitch;
	private int tvPopSwitch;
	private int showGameOrApp;
	private int capability;
	private int showPelranorSwitch;
	private int tvuAdSwitch;
	private int tvuSdkSwitch;
	private int showGameSwitch;
	private int showRemoteSwitch;
	private int simulator;
	/**
	 * Fields declared without private are visible to other classes in this package, which can read
	 * or set them directly as well as through parse and loadFromPrefs.
	 */
	String switchUrl;
	String gameInfoUrl;
	private String gameGroupUrl;
	String gamepadUrl;
	String jumpUrl;
	String soUrl;
	String gameTypeUrl;
	String layoutUrl;
	String topicUrl;
	String updateUrl;
	private String allTopicUrl;
	String gameListUrl;
	private String appInfoUrl;
	String findUrl;
	String getGamesUrl;
	String logUrl;
	String tvLogUrl;
	String sdkLogUrl;
	String handBuyUrl;
	private long superApkSize;
	private String superApkUrl;
	private String superApkName;
	
	private SwitchInfo() {
		
	}
	
    /**
     * Creates the instance lazily on the first call and returns that same object on every call
     * after it.
     */
    public static SwitchInfo getInstance() {
    	if (instance == null) {
    		instance = new SwitchInfo();
    	}
    	return instance;
    }
    
	/**
	 * Updates the shared instance in place rather than building a new one. On bad input, such as
	 * text that is not JSON or a switch that is not a number, the exception is printed and null is
	 * returned, but fields copied before the failure stay changed. Example:
	 * {"capability":3,"simulator":"x"} sets capability to 3, then fails on simulator and returns
	 * null.
	 */
	public static SwitchInfo parse(String jsonStr) {
		SwitchInfo switchInfo = getInstance();
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// leaves the current value untouched.
			if (!jObj.isNull("exitgame_switch")) {
				switchInfo.exitGameSwitch = jObj.getInt("exitgame_switch");
			}
			if (!jObj.isNull("exitapp_switch")) {
				switchInfo.exitAppSwitch = jObj.getInt("exitapp_switch");
			}
			if (!jObj.isNull("tvpop_switch")) {
				switchInfo.tvPopSwitch = jObj.getInt("tvpop_switch");
			}
			if (!jObj.isNull("tvu_ad_switch")) {
				switchInfo.tvuAdSwitch = jObj.getInt("tvu_ad_switch");
			}
			if (!jObj.isNull("tvu_showgame_switch")) {
				switchInfo.showGameSwitch = jObj.getInt("tvu_showgame_switch");				
			}
			if (!jObj.isNull("tvu_showremote_switch")) {
				switchInfo.showRemoteSwitch = jObj.getInt("tvu_showremote_switch");				
			}
			if (!jObj.isNull("tvu_sdk_switch")) {
				switchInfo.tvuSdkSwitch = jObj.getInt("tvu_sdk_switch");
			}
			if (!jObj.isNull("showgameorapp")) {
				switchInfo.showGameOrApp = jObj.getInt("showgameorapp");
			}
			if (!jObj.isNull("capability")) {
				switchInfo.capability = jObj.getInt("capability");
			}
			if (!jObj.isNull("showtvuoo_switch")) {
				switchInfo.showPelranorSwitch = jObj.getInt("showtvuoo_switch");
			}
			if (!jObj.isNull("simulator")) {
				switchInfo.simulator = jObj.getInt("simulator");
			}
			if (!jObj.isNull("new_switch_url")) {
				switchInfo.switchUrl = jObj.getString("new_switch_url");
			}
			if (!jObj.isNull("new_gameinfo_url")) {
				switchInfo.gameInfoUrl = jObj.getString("new_gameinfo_url");
			}
			if (!jObj.isNull("new_gamegroup_url")) {
				switchInfo.gameGroupUrl = jObj.getString("new_gamegroup_url");
			}
			if (!jObj.isNull("new_gamepad_url")) {
				switchInfo.gamepadUrl = jObj.getString("new_gamepad_url");
			}
			if (!jObj.isNull("new_log_url")) {
				switchInfo.logUrl = jObj.getString("new_log_url");
			}
			if (!jObj.isNull("new_sdklog_url")) {
				switchInfo.sdkLogUrl = jObj.getString("new_sdklog_url");
			}
			if (!jObj.isNull("new_tvlog_url")) {
				switchInfo.tvLogUrl = jObj.getString("new_tvlog_url");
			}
			if (!jObj.isNull("new_jump_url")) {
				switchInfo.jumpUrl = jObj.getString("new_jump_url");
			}
			if (!jObj.isNull("new_getgames_url")) {
				switchInfo.getGamesUrl = jObj.getString("new_getgames_url");
			}
			if (!jObj.isNull("new_so_url")) {
				switchInfo.soUrl = jObj.getString("new_so_url");
			}
			if (!jObj.isNull("new_gametype_url")) {
				switchInfo.gameTypeUrl = jObj.getString("new_gametype_url");
			}
			if (!jObj.isNull("new_gamelayout_url")) {
				switchInfo.layoutUrl = jObj.getString("new_gamelayout_url");
			}
			if (!jObj.isNull("new_topic_url")) {
				switchInfo.topicUrl = jObj.getString("new_topic_url");
			}
			if (!jObj.isNull("new_update_url")) {
				switchInfo.updateUrl = jObj.getString("new_update_url");
			}
			if (!jObj.isNull("new_alltopic_url")) {
				switchInfo.allTopicUrl = jObj.getString("new_alltopic_url");
			}
			if (!jObj.isNull("new_gamelist_url")) {
				switchInfo.gameListUrl = jObj.getString("new_gamelist_url");
			}
			if (!jObj.isNull("new_appinfo_url")) {
				switchInfo.appInfoUrl = jObj.getString("new_appinfo_url");
			}
			if (!jObj.isNull("new_findgame_url")) {
				switchInfo.findUrl = jObj.getString("new_findgame_url");
			}
			if (!jObj.isNull("handshankbuy")) {
				switchInfo.handBuyUrl = jObj.getString("handshankbuy");
			}
			if (!jObj.isNull("tvu_super_apk_url")) {
				switchInfo.superApkUrl = jObj.getString("tvu_super_apk_url");
			}
			// Read with getLong to match the long field, so sizes beyond the int range are kept
			// whole.
			if (!jObj.isNull("tvu_super_apk_size")) {
				switchInfo.superApkSize = jObj.getLong("tvu_super_apk_size");
			}
			if (!jObj.isNull("tvu_super_apk_name")) {
				switchInfo.superApkName = jObj.getString("tvu_super_apk_name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the returned reference becomes null; the singleton itself stays in place and is
			// still returned by getInstance.
			switchInfo = null;
		}
		return switchInfo;
	}
	
	/**
	 * Fills the URL fields from the SHAREKGAME preferences, each with a fixed default for a key
	 * that has never been stored, and takes the switch URL from SettingsPrefs. The switch flags,
	 * gameGroupUrl, allTopicUrl and the super APK fields are left as they were. All the URLs are
	 * assigned before the fetcher is created and started with this instance and the context.
	 */
	public void loadFromPrefs(Context context) {
		switchUrl = SettingsPrefs.getSwitchUrl(context);
		// Each read opens the same private preferences file by name. Android caches
		// SharedPreferences per name within a process, so the repeated calls all read one store.
		gameListUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_GAMELIST_URL", "http://content.example/app/json/gamelist.jsp");
		gamepadUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_GAMEPAD_URL", "http://content.example/app/json/gamepad.jsp");
		gameTypeUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_GAMETYPE_URL", "http://content.example/app/json/gametype.jsp");
		gameInfoUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_GAMEINFO_URL", "http://content.example/app/json/gameinfo.jsp");
		jumpUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_JUMP_URL", "http://content.example/app/json/jump.jsp");
		layoutUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_LAYOUT_URL", "http://content.example/gamepad/json/gamelayout.jsp");
		soUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_SO_URL", "http://content.example/app/json/so.jsp");
		logUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_LOG_URL", "http://stats.example/mobstat");
		tvLogUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_TVLOG_URL", "http://stats.example/tvstat");
		sdkLogUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_SDKLOG_URL", "http://stats.example/sdkstat");
		topicUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_TOPIC_URL", "http://content.example/app/json/topic.jsp");
		updateUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_UPDATE_URL", "http://content.example/app/json/updateapp.jsp");
		appInfoUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_APPINFO_URL", "http://content.example/app/json/appinfo.jsp");
		getGamesUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_GETGAMES_URL", "http://content.example/app/json/getgamebyids.jsp");
		findUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_FIND_URL", "http://content.example/app/json/findgame.jsp");
		handBuyUrl = context.getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE).getString("SHARE_HANDBUY_URL", "http://detail.m.tmall.com/item.htm?id=16357531492&id=16357531492&wp_m=MODULE_KEY_PLACE_HOLDER&wp_pk=shop/mall_index_825371323_&from=inshop&wp_app=weapp");
		SwitchFetcher switchFetcher = new SwitchFetcher(this, context);
		switchFetcher.start();
	}
	
	public long getSuperApkSize() {
		return superApkSize;
	}
	
	public String getHandBuyUrl() {
		return handBuyUrl;
	}
	
	public String getLogUrl() {
		return logUrl;
	}
	
	public String getFindUrl() {
		return findUrl;
	}

	/**
	 * Returns the same field as getFindUrl, so the two names give the same URL.
	 */
	public String getSearchUrl() {
		return findUrl;
	}

	/** the name the super APK is saved under, tvu_super_apk_name */
	public String getSuperApkMd5() {
		return superApkName;
	}
	
	public String getSuperApkUrl() {
		return superApkUrl;
	}
	
	public int getShowGameSwitch() {
		return showGameSwitch;
	}
	
	public int getRemoteSwitch() {
		return showRemoteSwitch;
	}

	public int getExitGameSwitch() {
		return exitGameSwitch;
	}

	public String getGameInfoUrl() {
		return gameInfoUrl;
	}

	public String getGameTypeUrl() {
		return gameTypeUrl;
	}
	
	public String getTopicUrl() {
		return topicUrl;
	}
	
	public String getUpdateUrl() {
		return updateUrl;
	}
	
	public String getGameListUrl() {
		return gameListUrl;
	}
	
	public String getGetGamesUrl() {
		return getGamesUrl;
	}

	/**
	 * Builds a one-line dump labelled mostly with the JSON keys that parse reads, with
	 * tvu_ad_switch shown as show_ad_switch. findUrl, handBuyUrl, the extra log URLs and the super
	 * APK values are not included.
	 */
	@Override
	public String toString() {
		return "SwitchInfo [exitgame_switch=" + exitGameSwitch
				+ ", exitapp_switch=" + exitAppSwitch + ", tvpop_switch="
				+ tvPopSwitch + ", showgameorapp=" + showGameOrApp
				+ ", capability=" + capability + ", showtvuoo_switch="
				+ showPelranorSwitch + ", show_ad_switch=" + tvuAdSwitch + ", tvu_sdk_switch="
				+ tvuSdkSwitch + ", showgame_swicth=" + showGameSwitch
				+ ", showremote_switch=" + showRemoteSwitch + ", simulator="
				+ simulator + ", new_switch_url=" + switchUrl
				+ ", new_gameinfo_url=" + gameInfoUrl + ", new_gamegroup_url="
				+ gameGroupUrl + ", new_gamepad_url=" + gamepadUrl
				+ ", new_log_url=" + logUrl + ", new_jump_url="
				+ jumpUrl + ", new_so_url=" + soUrl + ", new_gametype_url=" + gameTypeUrl
				+ ", new_gamelayout_url=" + layoutUrl + ", new_topic_url=" + topicUrl
				+ ", new_update_url=" + updateUrl + ", new_alltopic_url=" + allTopicUrl
				+ ", new_gamelist_url=" + gameListUrl + "]";
	}

}
