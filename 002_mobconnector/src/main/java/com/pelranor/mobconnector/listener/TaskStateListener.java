/*
 * Callbacks for the lifecycle of a DeviceInfo2 task: waiting, start, pause, resume, success and
 * failure. Each receives the device concerned.
 */
package com.pelranor.mobconnector.listener;

import com.pelranor.mobconnector.bean.DeviceInfo2;

/**
 * 状态监听器
 */
public interface TaskStateListener {
    public void onWaiting(DeviceInfo2 deviceInfo);

    public void onStart2(DeviceInfo2 deviceInfo);

    public void onPause2(DeviceInfo2 deviceInfo);

    public void onResume2(DeviceInfo2 deviceInfo);

    public void onSuccess(DeviceInfo2 deviceInfo);

    public void onFailure(DeviceInfo2 deviceInfo);


}
