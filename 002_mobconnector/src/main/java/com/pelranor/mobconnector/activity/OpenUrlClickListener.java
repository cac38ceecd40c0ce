package com.pelranor.mobconnector.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;

/** Open the result's URL */
final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final CaptureActivity owner;
	private final Result updateInfo;
	OpenUrlClickListener(final CaptureActivity owner, final Result updateInfo) {
		this.owner = owner;
		this.updateInfo = updateInfo;
	}
	@Override // OnClickListener
	public final void onClick(final DialogInterface dialog, final int which) {
		final Intent intent = new Intent();
        // ACTION_VIEW lets the system pick an app for the URI.
        intent.setAction("android.intent.action.VIEW");
        // The string from updateInfo.getText() becomes the URI; the owner finishes right after handing
        // it off.
        final Uri url = Uri.parse(updateInfo.getText());
        intent.setData(url);
        owner.startActivity(intent);
        owner.finish();
	}
}
