package com.pelranor.mobconnector.listener;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/**
 * 设备添加监听器
 */
public interface AddListener {
    /**
     * 设备添加回调
     * @param deviceInfo 设备信息
     */
    void onAdded(DeviceInfo2 deviceInfo);
}
