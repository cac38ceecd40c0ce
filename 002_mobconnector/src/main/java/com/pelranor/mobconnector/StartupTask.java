package com.pelranor.mobconnector;

import com.pelranor.mobconnector.device.AdbHelper;

/**
 * Installs helper binaries off the main thread during startup.
 */
final class StartupTask implements Runnable {
	final PelranorManager app;

	StartupTask(PelranorManager app) {
		this.app = app;
	}

	@Override
	public final void run() {
		AdbHelper.installBinaries(app);
	}
}
