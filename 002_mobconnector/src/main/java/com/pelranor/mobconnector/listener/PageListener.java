package com.pelranor.mobconnector.listener;

/**
 * 页面切换监听器
 */
public interface PageListener {
    /**
     * 页面选中回调
     * @param position 页面位置
     */
    void onPageSelected(int position);
}
