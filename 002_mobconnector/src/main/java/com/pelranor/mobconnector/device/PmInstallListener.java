/*
 * Receives whether pm install of the pushed APK succeeded on the TV.
 */
package com.pelranor.mobconnector.device;

interface PmInstallListener {
    void onResult(boolean success);
}
