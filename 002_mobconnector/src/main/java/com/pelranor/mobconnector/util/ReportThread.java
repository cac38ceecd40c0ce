/*
 * Runs one HTTP GET of a prepared report URL on its own thread, so the code that starts it does
 * not wait for the request, and the call's result is not used.
 */
package com.pelranor.mobconnector.util;

import com.solratra.baselib.utils.HttpUtils;

/**
 * 上报操作信息的线程类.
 */
final class ReportThread extends Thread {

    private final StatReporter reporter;

    /**
     * 序列化请求链接.
     */
    private final String url;

    /**
     * 构造函数.
     *
     * @param url 序列化请求链接
     */
    ReportThread(final StatReporter reporter, final String url) {
        super();
        this.reporter = reporter;
        this.url = url;
    }

    /**
     * 发送上报请求.
     */
    @Override
    public void run() {
        HttpUtils.get(url);
    }
}
