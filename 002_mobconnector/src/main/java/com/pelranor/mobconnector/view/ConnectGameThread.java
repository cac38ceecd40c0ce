/*
 * Runs MyJniManager.connectServer on its own thread, with the server address, port and key read
 * from the dialog's gameInfo when run starts.
 */
package com.pelranor.mobconnector.view;

import com.pelranor.mobconnector.MyJniManager;

/**
 * Keeps the native connect call off the UI thread; gameInfo must be non-null when it runs.
 */
final class ConnectGameThread extends Thread {
	final ConnectDialog dialog;

	ConnectGameThread(ConnectDialog aDialog) {
		dialog = aDialog;
	}

	@Override
	public final void run() {
		MyJniManager.getInstance().connectServer(
				dialog.gameInfo.getServerIp(),
				dialog.gameInfo.getServerPort(),
				dialog.gameInfo.getConnectKey());
	}
}
