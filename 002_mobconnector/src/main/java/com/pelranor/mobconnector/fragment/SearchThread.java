/*
 * Started by onCreateView when no device is known: marks the fragment as searching and runs
 * scanSubnet off the main thread.
 */
package com.pelranor.mobconnector.fragment;

/** 后台线程执行设备搜索 */
final class SearchThread extends Thread {
    final TvSearchFragment owner;

    SearchThread(TvSearchFragment f) {
        this.owner = f;
    }

    @Override
    public final void run() {
        owner.searching = true;
        owner.searcher.scanSubnet();
    }
}
