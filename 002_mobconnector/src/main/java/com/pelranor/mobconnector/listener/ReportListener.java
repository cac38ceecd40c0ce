package com.pelranor.mobconnector.listener;

/**
 * 统计上报监听器
 */
public interface ReportListener {
    /**
     * 上报事件回调
     * @param totalMemory 总内存
     * @param usedMemory 已用内存
     * @param percent 百分比
     * @param status 状态
     */
    void onReport(String totalMemory, String usedMemory, String percent, int status);
}
