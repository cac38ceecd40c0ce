/*
 * Receives the game-info reply requested by DeviceListFragment.loadDeviceInfo, copies its logo URL
 * onto the matching entry in the fragment's devices list, pushes that entry to
 * MyJniManager.updateList and refreshes the adapter. Failures are ignored, so the entry stays
 * without a logo.
 */
package com.pelranor.mobconnector.fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.JsonParser;

import cz.msebera.android.httpclient.Header;

/** 游戏信息请求回调，用返回的图标地址更新对应设备 */
final class DeviceInfoCallback extends AsyncHttpResponseHandler {

    final DeviceListFragment owner;
    private final DeviceInfo2 device;

    DeviceInfoCallback(DeviceListFragment f, DeviceInfo2 deviceInfo) {
        this.owner = f;
        this.device = deviceInfo;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        GameInfo gameInfo = JsonParser.parseGameInfo(new String(responseBody));
        if (gameInfo != null) {
            // Matches on both device id and game id and stops at the first hit; the listed entry
            // is the one updated, which need not be the same object the request was made for.
            for (int i = 0; i < owner.devices.size(); i++) {
                if (((DeviceInfo2) owner.devices.get(i)).getDeviceId() == device.getDeviceId()
                        && ((DeviceInfo2) owner.devices.get(i)).getGameId() == device.getGameId()) {
                    ((DeviceInfo2) owner.devices.get(i)).setLogoUrl(gameInfo.getLogoUrl());
                    MyJniManager.getInstance().updateList((DeviceInfo2) owner.devices.get(i));
                    break;
                }
            }
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
