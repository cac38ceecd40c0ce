/*
 * Sends one back key press, down then up, to whichever device MyJniManager currently holds, and
 * only while the manager reports a connection.
 */
package com.pelranor.mobconnector.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.pelranor.mobconnector.MyJniManager;

final class TouchPadBackListener implements View.OnClickListener {

    private final TouchPadFragment owner;

    TouchPadBackListener(final TouchPadFragment touchPadFragment) {
        owner = touchPadFragment;
    }

    @Override
    public final void onClick(final View view) {
        if (MyJniManager.getInstance().isConnected()) {
            // getCurInfo is called again for each argument and each call, so every value comes
            // from the manager's current device at that moment.
            MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getTargetId(), MyJniManager.getInstance().getCurInfo().getInputChannel(),
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
            MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getTargetId(), MyJniManager.getInstance().getCurInfo().getInputChannel(),
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
        }
    }

}
