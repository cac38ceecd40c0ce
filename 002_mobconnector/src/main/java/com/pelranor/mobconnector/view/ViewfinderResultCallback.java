package com.pelranor.mobconnector.view;

import com.a.a.n;
import com.a.a.o;

/**
 * Forwards each point passed to a() to the viewfinder's possible result points.
 */
public final class ViewfinderResultCallback implements o {
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public final void a(n rPoint) {
        this.viewfinder.addPossibleResultPoint(rPoint);
    }
}
