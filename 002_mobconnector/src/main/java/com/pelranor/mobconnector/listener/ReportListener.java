package com.pelranor.mobconnector.listener;

/**
 * 统计上报监听器
 */
public interface ReportListener {
    /**
     * 上报事件回调
     * @param category 事件分类
     * @param action 事件动作
     * @param type 事件类型
     * @param isSuccess 是否成功
     */
    void onReport(String category, String action, String type, int isSuccess);
}
