package com.pelranor.mobconnector.listener;

/**
 * 布局适配监听器
 */
public interface LayoutListener {
    /**
     * 布局变化回调
     * @param width Activity 宽度
     * @param height Activity 高度
     * @param widthScale 宽度缩放比例
     * @param heightScale 高度缩放比例
     */
    void onLayoutChanged(int width, int height, float widthScale, float heightScale);
}
