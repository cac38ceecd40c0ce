/*
 * Carries both install checks in one call, as two independent flags.
 */
package com.pelranor.mobconnector.device;

/**
 * Answer of AdbHelper.checkInstalledApps: which of the two TV apps are installed.
 */
interface PackageCheckCallback {
	void onResult(boolean bInstalled4Connect, boolean bInstalled4Download);
}
