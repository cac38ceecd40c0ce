/*
 * Thread that, when started, passes one DeviceInfo2's int IP, port and device type to the connect
 * call on MyJniManager's shared instance.
 */
package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

/** Connect to the device's server */
final class ConnectTvThread extends Thread {
	final BaseActivity owner;
	private final DeviceInfo2 deviceInfo;
	/**
	 * The device object is kept as given and read only when run executes, so changes made to it
	 * before start() reach the connect call.
	 */
	ConnectTvThread(final BaseActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override // Thread
	public final void run() {
		// The connect call runs on this new thread, not the caller's. deviceInfo must be non-null.
		MyJniManager.getInstance().connectServer(deviceInfo.getIp(),
				                                 deviceInfo.getPort(),
				                                 deviceInfo.getDeviceType());
	}
}
