/*
 * Posted when the scan finishes: shows the results state, then clears searching so the rescan
 * button can start another scan.
 */
package com.pelranor.mobconnector.fragment;

/** 搜索结束后停止动画并显示结果 */
final class StopSearchRunnable implements Runnable {
    final TvSearchListener owner;

    StopSearchRunnable(TvSearchListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.owner.showResults();
        owner.owner.searching = false;
    }
}
