/*
 * Receives whether the downloader activity was launched on the TV.
 */
package com.pelranor.mobconnector.device;

interface StartListener {
    void onResult(boolean success);
}
