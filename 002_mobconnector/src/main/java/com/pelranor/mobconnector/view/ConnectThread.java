/*
 * Runs the blocking native connectServer call off the UI thread, using the server IP and port of
 * the ConnectingDialog's device, so setDevice must have been called before it starts.
 */
package com.pelranor.mobconnector.view;

import com.pelranor.mobconnector.MyJniManager;

final class ConnectThread extends Thread
{

	ConnectThread(ConnectingDialog connectingdialog)	
	{
        super();
        dialog = connectingdialog;       	
	}
	
	@Override
	public final void run()
    {
        MyJniManager.getInstance().connectServer(dialog.device.getServerIp(), dialog.device.getServerPort(), 1);
    }
	
	final ConnectingDialog dialog;    
}
