package com.pelranor.mobconnector.listener;

/**
 * 取消操作监听器
 */
public interface CancelListener {
    /**
     * 操作取消回调
     * @param type 取消类型
     */
    void onCancel(String type);
}
