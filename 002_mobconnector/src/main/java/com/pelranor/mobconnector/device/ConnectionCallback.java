/*
 * Three notifications from the AdbInstaller flow: a found device with whether its service started,
 * connection state changes, and busy state changes.
 */
package com.pelranor.mobconnector.device;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/**
 * Outcome of the AdbInstaller flow, received by the screen that set it with
 * AdbInstaller.setCallback. Called on the flow's thread.
 */
public interface ConnectionCallback {
	void onDeviceResult(DeviceInfo2 deviceInfo, boolean serviceStarted);

	void onConnectionChanged(boolean connected);

	void onBusyChanged(boolean busy);
}
