package com.pelranor.mobconnector.fragment;

/**
 * PlayMouseActivity's traditional mode. It works as the remote page does, on the device given by
 * setDeviceInfo.
 */
public final class TraditionalFragment extends RemoteFragment {
}
