package com.pelranor.mobconnector.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;

/** Open the result's URL */
final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final CaptureActivity owner;
	private final Result result;
	OpenUrlClickListener(final CaptureActivity owner, final Result result) {
		this.owner = owner;
		this.result = result;
	}
	@Override // OnClickListener
	public final void onClick(final DialogInterface dialog, final int which) {
		final Intent intent = new Intent();
        // ACTION_VIEW lets the system pick an app for the URI.
        intent.setAction(Intent.ACTION_VIEW);
        // The string from result.getText() becomes the URI; the owner finishes right after handing
        // it off.
        final Uri url = Uri.parse(result.getText());
        intent.setData(url);
        owner.startActivity(intent);
        owner.finish();
	}
}
