/*
 * Sets the gamepad fragment's swapMode to true when the watched view gains focus and to false when
 * it loses it, overriding any earlier mode click.
 */
package com.pelranor.mobconnector.fragment;

import android.view.View;

/**
 * Focus listener for gamepad mode.
 * 
 */
final class ModeFocusListener implements View.OnFocusChangeListener
{
	final GamepadFragment owner;
	ModeFocusListener(final GamepadFragment fragment)
	{
		this.owner = fragment;
	}
	@Override
	public final void onFocusChange(final View v, final boolean hasFocus)
	{
		if (hasFocus)
		{
			owner.swapMode = true;
		}
		else
			owner.swapMode = false;
	}

}
