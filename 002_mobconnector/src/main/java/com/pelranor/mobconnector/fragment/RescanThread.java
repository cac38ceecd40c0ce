/*
 * Started by the rescan button: marks the fragment as searching and runs SubnetScanner.scanSubnet
 * off the main thread.
 */
package com.pelranor.mobconnector.fragment;

/** 手动重新搜索设备线程 */
final class RescanThread extends Thread {
    final TvSearchFragment owner;

    RescanThread(TvSearchFragment f) {
        this.owner = f;
    }

    @Override
    public final void run() {
        owner.searching = true;
        owner.searcher.scanSubnet();
    }
}
