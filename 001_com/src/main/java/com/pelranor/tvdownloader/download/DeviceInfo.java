/*
 * Collects one snapshot of device, network and app details into a lazily created shared instance
 * and formats it as key=value parameter strings joined by "&". init fills the fields once per
 * instance: it reads the first-install time from shared preferences or records it, maps the
 * NetUtils APN code to a label, and reads telephony, wifi, storage, locale, root and package data.
 * Later calls to init return at once. The setters can override any value afterwards. Both string
 * builders emit the same keys in the same order; toNetString URL-encodes the free-text fields,
 * while toPostNetString joins the raw values.
 */
package com.pelranor.tvdownloader.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.solratra.baselib.utils.RootUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceInfo {

	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static DeviceInfo deviceInfo = null;

	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		if (deviceInfo == null)
			deviceInfo = new DeviceInfo();
		return deviceInfo;
	}

	/**
	 * Preference file name and key under which the first-install time persists across launches.
	 */
	private static final String SHARE_DEVICE = "SHAREDEVICE";
	private static final String INSTALLTIME = "installtime";
	// 设备渠道编号
	private int plat;
	// 设备的首次安装时间
	private long installTime;
	// 网络制式
	private int net;
	// 设备当前接入点
	private String apn;
	// 设备wifi物理地址,无wifi信息则取"mac"
	private String mac = "mac";
	// 设备当前所在地理位置
	private String loaction = "";
	// 设备IMEI
	private String imei;
	// 设备iMSI
	private String imsi;
	// 设备系统类型(Android)
	private String os;
	// 设备系统平台版本
	private String osVersion;
	// 设备型号
	private String model;
	// SD卡总容量,无SD卡则为0
	private long microsd;
	// 设备是否已经ROOT
	private int isRoot;
	// 当前语言环境
	private String language;
	// 应用渠道编号
	private int cid;
	// 应用版本编号
	private int vcode;
	// 应用版本名称
	private String vname;
	// 应用包名
	private String appPkgName;
	
	/**
	 * Set only after every field is filled, so a call that throws part way leaves it false and the
	 * next init call collects everything again.
	 */
	private boolean isInited = false;

	public void init(Context context) {
		
		if(isInited) {
			return;
		}

		// 记录首次安装时间
		SharedPreferences pref = context.getSharedPreferences(SHARE_DEVICE,
				Context.MODE_PRIVATE);
		// A stored 0 means nothing was recorded yet: the first launch stores the current millis,
		// and later launches read that same value back.
		installTime = pref.getLong(INSTALLTIME, 0);
		if (installTime == 0) {
			installTime = System.currentTimeMillis();
			SharedPreferences.Editor ed = pref.edit();
			ed.putLong(INSTALLTIME, installTime);
			// commit writes synchronously, so the value is on disk before collection continues.
			ed.commit();
		}

		// Fixed to 4 here whatever the device is; setPlat can replace it.
		plat = 4;
		// APN codes map as follows: 1 gives "cmnet", 2 to 4 give "cmwap", 0 and 6 give "wifi", and
		// any other code, such as 5, gives "unknow".
		switch (NetUtils.getAPNType(context)) {
		case 1: {
			apn = "cmnet";
		}
			break;
		case 2:
		case 3:
		case 4: {
			apn = "cmwap";
		}
			break;
		case 0:
		case 6: {
			apn = "wifi";
		}
			break;
		default: {
			apn = "unknow";
		}
		}

		// Stores the class NetUtils derives from the raw network type, not the raw type itself.
		net = NetUtils.getNetWorkClass(NetUtils.getNetWorkType(context));

		// 获取imei 和 Imsi
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 获取Wifi mac地址
		WifiManager wifiManage = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Keeps the literal "mac" when there is no wifi service or no connection info.
		if (wifiManage != null && wifiManage.getConnectionInfo() != null)
			mac = wifiManage.getConnectionInfo().getMacAddress();
		else
			mac = "mac";
		imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		model = android.os.Build.MODEL;
		os = "Android";
		osVersion = android.os.Build.VERSION.RELEASE;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// The block count is cast to long before multiplying so large cards don't overflow
			// int; for example, 4,000,000 blocks × 4096 bytes = 16,384,000,000 bytes, which is
			// beyond the int range.
			microsd = (long) sf.getBlockCount() * sf.getBlockSize();
		} else
			microsd = 0;
		appPkgName = context.getPackageName();
		language = context.getResources().getConfiguration().locale
				.getLanguage();
		// Kept as 1/0 rather than a boolean so it goes into the parameter string as a single
		// digit.
		if (RootUtil.isRoot())
			isRoot = 1;
		else
			isRoot = 0;

		try {
			// vcode and vname are assigned before cid, so if the manifest has no meta-data bundle
			// the resulting exception is caught with the version fields already set and cid
			// unchanged.
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			vcode = context.getPackageManager().getPackageInfo(
					context.getApplicationContext().getPackageName(), 0).versionCode;
			vname = context.getPackageManager().getPackageInfo(
					context.getApplicationContext().getPackageName(), 0).versionName;

			cid = ai.metaData.getInt("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		isInited = true;
	}

	public int getPlat() {
		return plat;
	}

	public void setPlat(int plat) {
		this.plat = plat;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getLoaction() {
		return loaction;
	}

	public void setLoaction(String loaction) {
		this.loaction = loaction;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public long getMicrosd() {
		return microsd;
	}

	public void setMicrosd(long microsd) {
		this.microsd = microsd;
	}

	public int getIsRoot() {
		return isRoot;
	}

	public void setIsRoot(int isRoot) {
		this.isRoot = isRoot;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getVcode() {
		return vcode;
	}

	public void setVcode(int vcode) {
		this.vcode = vcode;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getAppPkgName() {
		return appPkgName;
	}

	public void setAppPkgName(String appPkgName) {
		this.appPkgName = appPkgName;
	}

	/**
	 * Lists every field except mac.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [plat=" + plat + ", installTime=" + installTime
				+ ", net=" + net + ", apn=" + apn + ", loaction=" + loaction
				+ ", imei=" + imei + ", imsi=" + imsi + ", os=" + os
				+ ", osVersion=" + osVersion + ", model=" + model + ", microsd="
				+ microsd + ", isRoot=" + isRoot + ", language=" + language
				+ ", cid=" + cid + ", vcode=" + vcode + ", vname=" + vname
				+ ", appPkgName=" + appPkgName + "]";
	}

	/**
	 * 拼接URL编码后的设备信息参数串，出错时返回空串
	 */
	public String toNetString() {

		String netString = "";
		
		try {
			// UTF-8 URL encoding turns a space into '+', so a model "Pixel 3" is sent as
			// "Pixel+3".
			String enVame = URLEncoder.encode(vname, "utf-8");
			String enOs = URLEncoder.encode(os, "utf-8");
			String enModel = URLEncoder.encode(model, "utf-8");
			String enloaction = URLEncoder.encode(loaction, "utf-8");
			String enlanguage = URLEncoder.encode(language, "utf-8");
			String enmac = URLEncoder.encode(mac, "utf-8");
			
			// Only vname, os, model, loaction, language and mac are encoded; apn, imei, imsi,
			// osVersion and the numbers are appended as they are.
			netString += "mac=" + enmac + "&" + "cid=" + cid + "&" + "vcode=" + vcode
					+ "&" + "vname=" + enVame + "&" + "installTime="
					+ installTime + "&" + "net=" + net + "&" + "apn=" + apn + "&"
					+ "loaction=" + enloaction + "&" + "imei=" + imei + "&"
					+ "imsi=" + imsi + "&" + "os=" + enOs + "&" + "osVersion="
					+ osVersion + "&" + "model=" + enModel + "&" + "microsd=" + microsd
					+ "&" + "isRoot=" + isRoot + "&" + "language=" + enlanguage + "&"
					+ "plat=" + plat;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();			
		} catch (Exception e) {
			
		}

		return netString;
	}
	
	/**
	 * Uses the same keys and order as toNetString, but nothing is encoded, so a null field appears
	 * as the text "null" instead of making the result empty.
	 */
	public String toPostNetString() {
		
		String netString = "";
		netString += "mac=" + mac + "&" + "cid=" + cid + "&" + "vcode=" + vcode
				+ "&" + "vname=" + vname + "&" + "installTime=" + installTime + "&" + "net=" + net + "&" + "apn=" + apn + "&"
				+ "loaction=" + loaction + "&" + "imei=" + imei + "&" + "imsi=" + imsi + "&" + "os=" + os 
				+ "&" + "osVersion="+ osVersion + "&" + "model=" + model + "&" + "microsd=" + microsd + "&" + "isRoot=" + isRoot 
				+ "&" + "language=" + language + "&" + "plat=" + plat;
		
		return netString;
	}
}
