package com.pelranor.mobconnector.listener;

/**
 * 应用操作状态监听器
 */
public interface StatusListener {
    // 返回状态码
    void onResult(int state, String packageName, int gameId);
}
