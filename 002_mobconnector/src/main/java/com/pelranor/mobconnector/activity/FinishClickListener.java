/*
 * Dialog button handler that finishes the owning CaptureActivity whichever button is pressed;
 * dialog and which are ignored.
 */
package com.pelranor.mobconnector.activity;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener { // finish activity
	final CaptureActivity owner;
	FinishClickListener(final CaptureActivity owner) {
		this.owner = owner;
	}
	@Override // OnClickListener
	public final void onClick(final DialogInterface dialog, final int which) {
		owner.finish();
	}
}
