/*
 * Process-wide settings and paths fixed when the class loads. The static block reads the external
 * storage root once, builds every download directory under a TVUOOPHONE folder in it, and fills
 * the status codes as numeric strings.
 */
package com.pelranor.mobconnector.util;

import android.os.Environment;

/**
 * 应用常量
 */
public final class Constants {
    /**
     * Mode and cache size are the only mutable fields. They are set here and can be changed by any
     * caller.
     */
    public static int mode;
    public static long maxCacheSize;
    // 路径常量
    public static final String adDir;              // 广告目录
    public static final String appDir;             // 应用目录
    public static final String apkDir;             // APK存储目录
    public static final String cacheDir;           // 缓存目录
    public static final String dataDir;            // 数据目录
    public static final String iconDir;            // 图标目录
    public static final String rootDir;            // 根目录
    public static final String updateDir;          // 更新目录
    // 状态常量
    public static final String statusDownloading;  // 下载中
    public static final String statusError;
    public static final String statusNetworkError;
    public static final String statusNew;          // 新建
    public static final String statusPaused;       // 暂停
    public static final String statusQueued;       // 已完成

    static {
        mode = 1;
        // 20 × 1024 × 1024 bytes.
        maxCacheSize = 20971520L;       // 20MB

        // Read once at class load, so a storage root that changes later is not reflected in these
        // paths.
        String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        // 初始化常量
        apkDir = (new StringBuilder()).append(sdRoot).append("/TVUOOPHONE/download/apk").toString();
        iconDir = (new StringBuilder()).append(sdRoot).append("/TVUOOPHONE/download/icon").toString();
        updateDir = (new StringBuilder()).append(sdRoot).append("/TVUOOPHONE/download/update").toString();
        adDir = (new StringBuilder()).append(sdRoot).append("/TVUOOPHONE/download/ad").toString();
        appDir = (new StringBuilder()).append(sdRoot).append("/TVUOOPHONE").toString();
        cacheDir = (new StringBuilder()).append(sdRoot).append("/TVUOOPHONE/cache").toString();

        // Root and data paths are both the app folder itself. DownloadManager2 writes conf.ini
        // there.
        rootDir = appDir;
        dataDir = appDir;

        // The status codes are the strings "1" to "6", built from ints so they compare as text.
        statusNew = String.valueOf(1);
        statusDownloading = String.valueOf(2);
        statusPaused = String.valueOf(3);
        statusError = String.valueOf(4);
        statusNetworkError = String.valueOf(5);
        statusQueued = String.valueOf(6);
    }
}
