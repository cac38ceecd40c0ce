package com.pelranor.mobconnector.listener;

/**
 * 连接版本监听器
 */
public interface VersionListener {
}
