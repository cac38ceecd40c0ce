/*
 * Ends the load-more state of the ContentListFragment behind a SearchResultCallback; posted one
 * second after a media page arrives.
 */
package com.pelranor.mobconnector.fragment;

/** 加载更多完成后延迟执行的展示任务 */
final class DelayedReloadRunnable implements Runnable {
    final SearchResultCallback owner;

    DelayedReloadRunnable(SearchResultCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        ContentListFragment.stopLoadMore(owner.owner);
    }
}
