/*
 * Receives whether the connector service was started on the TV.
 */
package com.pelranor.mobconnector.device;

interface ConnectListener {
    void onResult(boolean success);
}
