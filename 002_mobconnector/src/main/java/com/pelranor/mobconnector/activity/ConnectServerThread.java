package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

final class ConnectServerThread extends Thread
{
	ConnectServerThread(BaseActivity activity, DeviceInfo2 tvInfo)
	{
		super();
		this.activity = activity;
		this.tvInfo = tvInfo;
	}

	@Override
	public final void run()
	{
		MyJniManager.getInstance().connectServer(
				tvInfo.getIp(),
				tvInfo.getPort(),tvInfo.getConnectType());
	}

	private final DeviceInfo2 tvInfo;
	final BaseActivity activity;
}
