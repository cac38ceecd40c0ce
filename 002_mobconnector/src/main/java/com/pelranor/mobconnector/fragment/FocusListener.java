package com.pelranor.mobconnector.fragment;

import android.view.View;

/**
 * Switches the key set in TouchControlFragment2 by setting layoutMode to 1 on focus and 2 on loss.
 */
final class FocusListener implements android.view.View.OnFocusChangeListener {

    final TouchControlFragment2 outer;

    FocusListener(TouchControlFragment2 controlsFragment) {
        outer = controlsFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
            outer.layoutMode = 1;
        else
            outer.layoutMode = 2;
    }
}
