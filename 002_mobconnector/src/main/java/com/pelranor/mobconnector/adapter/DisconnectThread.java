/*
 * Closes the TCP client for the device at a TvListAdapter position on its own thread, then clears
 * the current TV info.
 */
package com.pelranor.mobconnector.adapter;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

final class DisconnectThread extends Thread{
	private final int position;
	final DisconnectClickListener parent;
	DisconnectThread(DisconnectClickListener listener,int position){
		parent=listener;
		this.position=position;
	}
	public final void run(){
		MyJniManager.getInstance().closeTcpClient(((DeviceInfo2)parent.adapter.items.get(position)).getIp(),
				((DeviceInfo2)parent.adapter.items.get(position)).getPort());
		// Runs only after closeTcpClient has returned.
		MyJniManager.getInstance().setCurTvInfo(null);
	}
}
