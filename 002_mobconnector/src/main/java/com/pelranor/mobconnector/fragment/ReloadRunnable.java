package com.pelranor.mobconnector.fragment;

/** 投递到主线程执行的展示任务 */
final class ReloadRunnable implements Runnable {
    final ContentListFragment owner;

    ReloadRunnable(ContentListFragment f) {
        this.owner = f;
    }

    @Override
    public final void run() {
        // Only calls stopLoadMore on the fragment and holds no other state.
        ContentListFragment.stopLoadMore(owner);
    }
}
