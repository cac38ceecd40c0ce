package com.pelranor.mobconnector.fragment;

import android.view.MotionEvent;
import android.view.View;

final class SelectButtonTouchListener implements View.OnTouchListener {
    final GameControllerFragment fragment;

    SelectButtonTouchListener(GameControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only DOWN (0) and UP (1) are forwarded, both as command 1, and a cancel as UP.
        // Returning true keeps the stream here, so the matching UP or cancel arrives.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL) {
            action = MotionEvent.ACTION_UP;
        }
        if (action == 0 || action == 1) {
            GameControllerFragment.sendKeyEvent(action, 1);
            if (action == 1) {
                this.fragment.select.setPressed(false);
            } else {
                this.fragment.select.setPressed(true);
            }
        }
        return true;
    }
}
