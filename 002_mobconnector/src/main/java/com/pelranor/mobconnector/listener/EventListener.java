package com.pelranor.mobconnector.listener;

/**
 * 通用事件监听器
 */
public interface EventListener {
    /**
     * 事件回调
     * @param from 来源标识
     * @param action 事件类型
     * @param value 事件值
     */
    void onEvent(int from, String action, int value);
}
