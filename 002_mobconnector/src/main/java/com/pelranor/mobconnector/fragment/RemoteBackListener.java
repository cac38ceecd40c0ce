/*
 * Sends one back key press, down then up, to the device held by the owning RemoteFragment through
 * MyJniManager, and does nothing while that device is not connected.
 */
package com.pelranor.mobconnector.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.pelranor.mobconnector.MyJniManager;

final class RemoteBackListener implements View.OnClickListener {

    private final RemoteFragment owner;

    RemoteBackListener(final RemoteFragment remoteFragment) {
        owner = remoteFragment;
    }

    @Override
    public final void onClick(final View view) {
        // The fragment's deviceInfo is read at click time, so a later setDeviceInfo call takes
        // effect.
        if (owner.deviceInfo.isConnected()) {
            MyJniManager.getInstance().keyEvent(owner.deviceInfo.getTargetId(), owner.deviceInfo.getInputChannel(),
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
            MyJniManager.getInstance().keyEvent(owner.deviceInfo.getTargetId(), owner.deviceInfo.getInputChannel(),
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
        }
    }

}
