/*
 * Receives whether adb install of the downloader APK succeeded.
 */
package com.pelranor.mobconnector.device;

// 安装完成回调
interface InstallResultListener {
    void onResult(boolean success);
}
