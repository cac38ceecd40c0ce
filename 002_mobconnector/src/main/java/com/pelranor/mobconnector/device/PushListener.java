/*
 * Receives whether adb push of the downloader APK reached the TV.
 */
package com.pelranor.mobconnector.device;

interface PushListener {
    void onResult(boolean success);
}
