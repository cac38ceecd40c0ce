package com.pelranor.mobconnector.listener;

/**
 * 完成监听器
 */
public interface CompleteListener {
    /**
     * 操作完成回调方法
     */
    void onDone();
}
