/*
 * Handles the list reply for a ContentListFragment, branching on the fragment's type: 7 and 8 fill
 * appList, 3 to 6 fill itemList, 1 and 2 fill gameList. Each branch appends the parsed page to the
 * accumulated list and hands the whole list to its adapter; a first load then shows the list or
 * the empty state, while later loads end the load-more state. Any other type only clears loading.
 */
package com.pelranor.mobconnector.fragment;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelranor.mobconnector.util.JsonParser;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.List;

/**
 * 列表数据请求回调
 * mode为1表示首次加载，其他值表示加载更多
 */
final class SearchResultCallback extends AsyncHttpResponseHandler {

    final ContentListFragment owner;
    private final int mode;

    SearchResultCallback(ContentListFragment f, int mode) {
        this.owner = f;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Loading is cleared first on both success and failure.
        ContentListFragment.clearLoading(owner);
        String resultStr = new String(responseBody);

        if (owner.type == 7 || owner.type == 8) {
            // ===== 应用列表回调 =====
            List productAppInfos = JsonParser.parseActionResponse(resultStr).getAppInfos();
            if (productAppInfos != null) {
                owner.appList.addAll(productAppInfos);
            }
            owner.appAdapter.setApps(owner.appList);
            if (mode == 1) {
                ContentListFragment.showList(owner);
                // Checked on the accumulated list, so the empty state appears only when that list
                // is still empty after the page is added.
                if (owner.appList.size() == 0) {
                    ContentListFragment.showEmpty(owner);
                }
            } else {
                ContentListFragment.stopLoadMore(owner);
            }

        } else if (owner.type == 5 || owner.type == 6
                || owner.type == 3 || owner.type == 4) {
            List productMediaInfos = JsonParser.parseActionResponse(resultStr).getMediaInfos();
            // A null or empty page sets the footer to the end-of-list text; nothing here resets
            // it.
            if (productMediaInfos == null || (productMediaInfos != null && productMediaInfos.size() == 0)) {
                owner.listView.setFooterText("已经到底了...");
            }
            if (productMediaInfos != null) {
                owner.itemList.addAll(productMediaInfos);
            }
            owner.itemAdapter.updateItems(owner.itemList);

            if (mode == 1) {
                ContentListFragment.showList(owner);
                if (owner.itemList.size() == 0) {
                    ContentListFragment.showEmpty(owner);
                }
            } else {
                // Unlike the other branches, the media branch ends load-more after a 1000 ms delay
                // through DelayedReloadRunnable.
                owner.handler.postDelayed(new DelayedReloadRunnable(this), 1000L);
            }
        } else if (owner.type == 1 || owner.type == 2) {
            List gameTypes = JsonParser.parseGameTypeList(resultStr);
            if (gameTypes != null) {
                owner.gameList.addAll(gameTypes);
            }
            // The whole accumulated list is re-sorted after every page, so new groups mix with
            // earlier ones by sort order.
            Collections.sort(owner.gameList, new DeviceSortComparator(this));
            owner.gameAdapter.updateItems(owner.gameList);
            if (mode == 1) {
                ContentListFragment.showList(owner);
                if (owner.gameList.size() == 0) {
                    ContentListFragment.showEmpty(owner);
                }
            } else {
                ContentListFragment.stopLoadMore(owner);
            }
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        ContentListFragment.clearLoading(owner);
        // A failed first load shows the error state; a failed later load shows a short toast and
        // ends load-more.
        if (mode == 1) {
            ContentListFragment.showError(owner);
        } else {
            Toast.makeText(owner.getActivity(), "加载失败...", Toast.LENGTH_SHORT).show();
            ContentListFragment.stopLoadMore(owner);
        }
    }
}
