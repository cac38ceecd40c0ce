package com.pelranor.mobconnector.fragment;

/**
 * MouseActivity's touch mode. It works as the touch pad does, on MyJniManager's current device.
 */
public final class TouchFragment extends TouchPadFragment {
}
