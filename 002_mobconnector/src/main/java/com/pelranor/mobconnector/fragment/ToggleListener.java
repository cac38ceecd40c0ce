/*
 * Callback that receives a group number and its new on/off state.
 */
package com.pelranor.mobconnector.fragment;

public interface ToggleListener {
	public abstract void onToggle(int group, boolean isOn);
}
