package com.pelranor.mobconnector.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Forwards each point passed to foundPossibleResultPoint() to the viewfinder's possible result points.
 */
public final class ViewfinderResultCallback implements ResultPointCallback {
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public final void foundPossibleResultPoint(ResultPoint rPoint) {
        this.viewfinder.addPossibleResultPoint(rPoint);
    }
}
