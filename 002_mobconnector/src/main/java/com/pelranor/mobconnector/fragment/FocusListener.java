package com.pelranor.mobconnector.fragment;

import android.view.View;

/**
 * Switches the key set in ArcadePadFragment by setting layoutMode to 1 on focus and 2 on loss.
 */
final class FocusListener implements android.view.View.OnFocusChangeListener {

    final ArcadePadFragment outer;

    FocusListener(ArcadePadFragment controlsFragment) {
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
