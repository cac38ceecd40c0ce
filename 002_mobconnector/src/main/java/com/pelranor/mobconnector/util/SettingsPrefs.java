/*
 * Reads and writes app settings in one private SharedPreferences file: three boolean flags for
 * voice, shake and custom volume, plus a switch configuration URL. Each method opens the file
 * again from the given context, so this class caches nothing. Setters commit at once, and getters
 * return false for a flag that was never written.
 */
package com.pelranor.mobconnector.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class SettingsPrefs {

	private final static String SHAREPRE = "SHAREKGAME";
	private final static String VOICE = "voice"; 
	private final static String VOLUME = "volume";
	private final static String SHAKE = "shake"; 
	/**
	 * 获取自动切换配置文件地址
	 */
	public static String getSwitchUrl(Context context) {
		SharedPreferences shareprefer = context.getSharedPreferences(SHAREPRE,
				Context.MODE_PRIVATE);
		// This key is not one of the constants and nothing in this class writes it, so unless it
		// has been stored the built-in default is returned.
		return shareprefer.getString("SHARE_SWITCH_URL",
				"http://switch.example/json/switch.jsp");
	}
	
	/**
	 * 设置语音
	 */
	public static void setVoice(Context context,boolean enabled) {
		SharedPreferences shareprefer = context.getSharedPreferences(SHAREPRE,
				Context.MODE_PRIVATE);
		Editor edit = shareprefer.edit();
		edit.putBoolean(VOICE, enabled);
		// commit() writes synchronously, so the value is on storage when the method returns.
		edit.commit();
	}
	/**
	 * 设置摇一摇
	 */
	public static void setShake(Context context,boolean enabled) {
		SharedPreferences shareprefer = context.getSharedPreferences(SHAREPRE,
				Context.MODE_PRIVATE);
		Editor edit = shareprefer.edit();
		edit.putBoolean(SHAKE, enabled);
		edit.commit();
	}
	
	/**
	 * 获取语音设置
	 */
	public static boolean isVoice(Context context) {
		SharedPreferences shareprefer = context.getSharedPreferences(SHAREPRE,
				Context.MODE_PRIVATE);
		// A fresh install reads false here, as do isShake and isVolume.
		return shareprefer.getBoolean(VOICE, false);
	}
	
	/**
	 * 设置声音音量自定义
	 */
	public static void setVolume(Context context,boolean enabled) {
		SharedPreferences shareprefer = context.getSharedPreferences(SHAREPRE,
				Context.MODE_PRIVATE);
		Editor edit = shareprefer.edit();
		edit.putBoolean(VOLUME, enabled);
		edit.commit();
	}
	
	/**
	 * 获取摇一摇设置
	 */
	public static boolean isShake(Context context) {
		SharedPreferences shareprefer = context.getSharedPreferences(SHAREPRE,
				Context.MODE_PRIVATE);
		return shareprefer.getBoolean(SHAKE, false);
	}
	
	/**
	 * 获取声音音量自定义
	 */
	public static boolean isVolume(Context context) {
		SharedPreferences shareprefer = context.getSharedPreferences(SHAREPRE,
				Context.MODE_PRIVATE);
		return shareprefer.getBoolean(VOLUME, false);
	}
}
