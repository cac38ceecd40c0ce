/*
 * Opens the WiFiBreak screen from the activity it was built with when a message with code 5
 * arrives; any other message only reaches the base Handler.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class BreakHandler extends Handler {

	final BaseActivity activity;

	BreakHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 5) {
			activity.startActivity(new Intent(activity, WiFiBreak.class));
		}
	}

}
