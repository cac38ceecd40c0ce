package com.pelranor.mobconnector.fragment;

import android.widget.Toast;

import com.b.a.a.g;
import com.pelranor.mobconnector.util.JsonParser;

import java.util.Collections;
import java.util.List;

/**
 * 列表数据请求回调
 * mode为1表示首次加载，其他值表示加载更多
 */
final class SearchResultCallback extends g {

    final ContentListFragment owner;
    private final int mode;

    SearchResultCallback(ContentListFragment f, int mode) {
        this.owner = f;
        this.mode = mode;
    }

    /**
     * Each branch appends this page to the owner's list for its type and hands the whole
     * accumulated list to the adapter. Mode 1 decides between content and the error view; other
     * modes just show data.
     */
    @Override
    public final void a(byte[] responseBody) {
        // Runs first, whatever the response holds.
        owner.resetLoadingState();
        String resultStr = new String(responseBody);

        if (owner.type == 7 || owner.type == 8) {
            // ===== 应用列表回调 =====
            List productAppInfos = JsonParser.parseActionResponse(resultStr).getAppInfos();
            if (productAppInfos != null) {
                owner.appList.addAll(productAppInfos);
            }
            owner.appAdapter.setApps(owner.appList);
            // The error view appears only if the accumulated list is still empty after this page.
            if (mode == 1) {
                owner.hideLoadingView();
                if (owner.appList.size() == 0) {
                    owner.showErrorView();
                }
            } else {
                owner.showData();
            }

        } else if (owner.type == 5 || owner.type == 6
                || owner.type == 3 || owner.type == 4) {
            List productMediaInfos = JsonParser.parseActionResponse(resultStr).getMediaInfos();
            if (productMediaInfos == null || (productMediaInfos != null && productMediaInfos.size() == 0)) {
                // A missing or empty media page sets the end-of-list footer text. Items loaded
                // earlier stay in the list.
                owner.listView.setFooterText("已经到底了...");
            }
            if (productMediaInfos != null) {
                owner.itemList.addAll(productMediaInfos);
            }
            owner.itemAdapter.updateItems(owner.itemList);

            if (mode == 1) {
                owner.hideLoadingView();
                if (owner.itemList.size() == 0) {
                    owner.showErrorView();
                }
            } else {
                // For load-more, media pages show data after a 1000 ms delay; the other branches
                // show it at once.
                owner.handler.postDelayed(new DelayedReloadRunnable(this), 1000L);
            }
        } else if (owner.type == 1 || owner.type == 2) {
            List gameTypes = JsonParser.parseGameTypeList(resultStr);
            if (gameTypes != null) {
                owner.gameList.addAll(gameTypes);
            }
            // The whole game list is re-sorted after each page, so rows from earlier pages can
            // move among the new ones.
            Collections.sort(owner.gameList, new DeviceSortComparator(this));
            owner.gameAdapter.setGames(owner.gameList);
            if (mode == 1) {
                owner.hideLoadingView();
                if (owner.gameList.size() == 0) {
                    owner.showErrorView();
                }
            } else {
                owner.showData();
            }
        }
    }

    /**
     * A first-load failure shows the network error screen. A load-more failure keeps the current
     * data and shows a toast.
     */
    @Override
    public final void b() {
        owner.resetLoadingState();
        if (mode == 1) {
            owner.showNetworkError();
        } else {
            Toast.makeText(owner.getActivity(), "加载失败...", Toast.LENGTH_SHORT).show();
            owner.showData();
        }
    }
}
