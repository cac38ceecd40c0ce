package com.pelranor.mobconnector.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelranor.mobconnector.R;

/**
 * Swaps keyView's background between the pushed and normal images while the watched view is
 * touched.
 */
final class KeyPressListener implements View.OnTouchListener {
    private final ImageView keyView;

    KeyPressListener(HelpDialog dialog, ImageView keyView) {
        this.keyView = keyView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP. Any other action leaves the image as
        // it is.
        switch (motionEvent.getAction()) {
            case 0:
                this.keyView.setBackgroundResource(R.drawable.movebtn_push);
                break;
            case 1:
                this.keyView.setBackgroundResource(R.drawable.movebtn);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs and
        // its OnClickListener fires.
        return false;
    }
}
