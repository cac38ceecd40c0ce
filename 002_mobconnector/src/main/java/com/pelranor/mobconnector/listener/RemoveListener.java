package com.pelranor.mobconnector.listener;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/**
 * 设备移除监听器
 */
public interface RemoveListener {
    /**
     * 设备移除回调
     * @param deviceInfo 设备信息
     */
    void onRemoved(DeviceInfo2 deviceInfo);
}
