/*
 * onHostFound may run at the same time on several scanning threads, while onScanFinished comes
 * once per scan.
 */
package com.pelranor.mobconnector.device;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/**
 * Results of SubnetScanner.scanSubnet, delivered on the scanning threads.
 */
public interface ScanListener {
	void onHostFound(DeviceInfo2 deviceInfo);

	void onScanFinished();
}
