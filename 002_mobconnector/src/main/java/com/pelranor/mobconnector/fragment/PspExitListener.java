/*
 * Forwards a click to refreshMenu on the owner fragment's host activity, which must be a
 * PlayPSPActivity, since otherwise the cast throws ClassCastException.
 */
package com.pelranor.mobconnector.fragment;

import android.view.View;

import com.pelranor.mobconnector.activity.PlayPSPActivity;

/**
 * Click listener forwarding to {@link PlayPSPActivity#refreshMenu()}.
 * 
 */
final class PspExitListener implements View.OnClickListener
{
	final GameControllerFragment owner;

	PspExitListener(final GameControllerFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public final void onClick(final View v)
	{
		((PlayPSPActivity) owner.getActivity()).refreshMenu();
	}
}
