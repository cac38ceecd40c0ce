/*
 * Click listener that closes the GameSearchActivity it was given by calling finish on it.
 */
package com.pelranor.mobconnector.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final GameSearchActivity activity;

	CloseClickListener(GameSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
