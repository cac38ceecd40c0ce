/*
 * Swaps the key-press image's background to the pushed drawable on touch down and back on touch
 * up. It returns false, so the touch is not consumed and the key's click handler still runs.
 */
package com.pelranor.mobconnector.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelranor.mobconnector.R;

final class KeyPressListener implements View.OnTouchListener {
    private final ImageView keyView;

    KeyPressListener(HelpDialog dialog, ImageView keyView) {
        this.keyView = keyView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Any other action leaves the image as it is.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.keyView.setBackgroundResource(R.drawable.movebtn_push);
                break;
            case MotionEvent.ACTION_UP:
                this.keyView.setBackgroundResource(R.drawable.movebtn);
                break;
        }
        return false;
    }
}
