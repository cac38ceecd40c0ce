/*
 * Reports the device's connection in two separate code sets. getAPNType looks at the active
 * network from ConnectivityManager: a mobile network is identified by its APN string, wifi gives
 * 0, ethernet 6 and anything else -1. getNetWorkType reads the radio technology from
 * TelephonyManager, and getNetWorkClass folds that value into GPRS, 3G or 4G. The static
 * initialiser runs on first use of the class and sets the hostname verifier for HttpsURLConnection
 * instances created afterwards, so calling any of these helpers also affects HTTPS connections
 * made elsewhere in the process.
 */
package com.pelranor.tvdownloader.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络工具类.
 *
 */
public final class NetUtils {

    /**
     * Codes returned by getAPNType. They overlap the category codes below (1 is both CMNET
     * and GPRS), so keep the two sets apart.
     */
    public static final int NETWORK_TYPE_NONE = -1;
    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_CMNET = 1;
    public static final int NETWORK_TYPE_CMWAP = 2;
    public static final int NETWORK_TYPE_UNINET = 3;
    public static final int NETWORK_TYPE_UNIWAP = 4;

    /**
     * Category codes from getNetWorkClass; 3 here means 4G, whereas 3 from getAPNType means the
     * 3gnet APN.
     */
    public static final int NETWORK_CATEGORY_NONE = -1;
    public static final int NETWORK_CATEGORY_GPRS = 1;
    public static final int NETWORK_CATEGORY_3G = 2;
    public static final int NETWORK_CATEGORY_4G = 3;

    /**
     * 将网络类型代码转换成网络种类（GPRS/3G/4G）.
     *
     * @param networkType
     *            网络类型代码
     * @return 网络种类（GPRS/3G/4G）
     */
    public static int getNetWorkClass(int networkType) {
        // Expects a TelephonyManager network type, not a code from getAPNType. Any type
        // not listed, unknown included, maps to NONE.
        int category = NETWORK_CATEGORY_NONE;
        // For example, TelephonyManager.NETWORK_TYPE_HSPA falls in the 3G group and yields 2.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                category = NETWORK_CATEGORY_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                category = NETWORK_CATEGORY_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                category = NETWORK_CATEGORY_4G;
                break;
            default:
        }
        return category;
    }

    /**
     * 获取网络类型代码.
     *
     * @param context
     *            上下文
     * @return 网络类型代码
     */
    public static int getAPNType(Context context) {
        // A null context yields NONE before any system service is touched.
        if (null == context) {
            return NETWORK_TYPE_NONE;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no connection is active; every branch below
        // checks for that, and the method then returns NONE.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Mobile networks are told apart by the APN name in the extra info, ignoring case.
        if (null != activeNetwork && null != activeNetwork.getTypeName()
                && activeNetwork.getTypeName().equalsIgnoreCase("mobile")) {
            // getExtraInfo may be null; calling equalsIgnoreCase on the literal turns that into a
            // plain mismatch. For example, type "MOBILE" with extra info "3GNET" returns 3.
            String extraInfo = activeNetwork.getExtraInfo();
            if ("cmwap".equalsIgnoreCase(extraInfo)) {
                return NETWORK_TYPE_CMWAP;
            }
            if ("cmnet".equalsIgnoreCase(extraInfo)) {
                return NETWORK_TYPE_CMNET;
            }
            if ("3gnet".equalsIgnoreCase(extraInfo)) {
                return NETWORK_TYPE_UNINET;
            }
            if ("3gwap".equalsIgnoreCase(extraInfo)) {
                return NETWORK_TYPE_UNIWAP;
            }
        }
        // 未识别的移动网络继续按连接类型判断
        int networkType = NETWORK_TYPE_NONE;
        // An unrecognised mobile APN reaches here and, being neither wifi nor ethernet, returns
        // NONE.
        if (null != activeNetwork && null != activeNetwork.getTypeName()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = NETWORK_TYPE_WIFI;
        } else if (null != activeNetwork && null != activeNetwork.getTypeName()
                && activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
            // Ethernet returns 6, which has no named constant in this class.
            networkType = 6;
        }
        // Possible results are -1, 0, 1 to 4, or 6.
        return networkType;
    }

    /**
     * 获取网络类型代码.
     * @param context 上下文
     * @return 网络类型代码
     */
    public static int getNetWorkType(Context context) {
        // Unlike getAPNType, a null context is not handled here. The raw code can be
        // passed to getNetWorkClass.
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the radio technology code, for example TelephonyManager.NETWORK_TYPE_LTE, which
        // getNetWorkClass turns into NETWORK_CATEGORY_4G (3).
        return tm.getNetworkType();
    }

    /**
     * 静态初始化块，Set the default hostname verifier.
     */
    static {
        // Runs once, when the class is first loaded, and replaces the process-wide default with a
        // wrapper around the default in place at that moment.
        HttpsURLConnection.setDefaultHostnameVerifier(new DelegatingHostnameVerifier());
    }
}
