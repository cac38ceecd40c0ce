package com.pelranor.mobconnector.listener;

/**
 * APK下载监听器
 */
public interface DownloadListener {
    /**
     * 下载进度回调
     * @param uniqueId 任务唯一标识
     * @param totalSize 总大小
     * @param currentSize 当前大小
     */
    void onProgress(String uniqueId, long totalSize, long currentSize);

    /**
     * 下载失败回调
     * @param uniqueId 任务唯一标识
     */
    void onError(String uniqueId);

    /**
     * 下载完成回调
     * @param uniqueId 任务唯一标识
     */
    void onFinish(String uniqueId);
}
