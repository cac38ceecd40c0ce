/*
 * Lists the devices from MyJniManager.getTvInfos whose connect type is not 1 and fills in each
 * one's game logo over HTTP. onCreateView builds devices and adapter, picks the empty or list view
 * state, then calls loadDeviceInfo for every entry. Each DeviceInfoCallback later writes a logo
 * into devices and calls notifyDataSetChanged on adapter. addDevice and clearDevices use those
 * same fields, so they may only run after onCreateView.
 */
package com.pelranor.mobconnector.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.GameListAdapter;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.solratra.baselib.utils.StringUtils;

/** 展示类型不为1的已发现设备，并补全其游戏图标 */
public final class DeviceListFragment extends Fragment {

    private View rootView;
    private ListView deviceList;
    private ImageView loadingIcon;
    private TextView titleText;
    private TextView hintText;
    private TextView descText;
    private ImageView emptyIcon;
    private TextView statusText;
    private Button settingsButton;
    private Button tutorialButton;

    /**
     * Created in onCreateView over the same devices list; DeviceInfoCallback refreshes it after
     * setting a logo.
     */
    GameListAdapter adapter;
    private Handler handler;
    /**
     * Raw list of DeviceInfo2; read and modified by DeviceInfoCallback, appended by addDevice,
     * emptied by clearDevices.
     */
    ArrayList devices;
    private float screenWidth;
    private float screenHeight;

    /**
     * List state: shows the list, hint and description, and hides the loading icon (stopping its
     * animation), title, scanning icon, status text and both buttons. Entered on every addDevice,
     * even when already showing.
     */
    private void showHintView() {
        deviceList.setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        emptyIcon.clearAnimation();
        emptyIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        tutorialButton.setVisibility(View.GONE);
        descText.setText("请在星屏电视版中启动标明\n无需ROOT的游戏");
    }

    private void loadDeviceInfo(DeviceInfo2 deviceInfo) {
        // No request when a logo is already known or there is no package name to query; an entry
        // with an empty logo and a package name sends one request.
        if (StringUtils.isNotEmpty(deviceInfo.getLogoUrl()) || StringUtils.isEmpty(deviceInfo.getPackageName())) {
            return;
        }
        com.loopj.android.http.RequestParams requestParams = RequestFactory.getInstance().createParams();
        requestParams.put("gamepkg", deviceInfo.getPackageName());
        // The callback keeps deviceInfo so the reply can be matched back to the listed entry by
        // device id and game id.
        com.common.lib.http.HttpClient.request(SwitchInfo.getInstance().getGameInfoUrl(), requestParams, new DeviceInfoCallback(this, deviceInfo));
    }

    /**
     * Only empties the list; the adapter is not refreshed and the view state is not changed here.
     */
    public final void clearDevices() {
        devices.clear();
    }

    /**
     * Null is ignored, and so is a device already listed (same address and port). Each added device
     * starts its own logo lookup and switches the screen to the list state.
     */
    public final void addDevice(DeviceInfo2 deviceInfo) {
        if (deviceInfo != null) {
            for (Iterator it = devices.iterator(); it.hasNext(); ) {
                DeviceInfo2 listed = (DeviceInfo2) it.next();
                // Duplicates are judged by device id together with client id; no other field is
                // compared, and the first match ends the method.
                if (listed.getDeviceId() == deviceInfo.getDeviceId() && listed.getClientId() == deviceInfo.getClientId()) {
                    return;
                }
            }
            devices.add(deviceInfo);
            adapter.setGames(devices);
            loadDeviceInfo(deviceInfo);
            showHintView();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.real_tv_search_tab_layout, null);
        handler = new Handler();

        this.deviceList = (ListView) rootView.findViewById(R.id.search_result_list);
        this.loadingIcon = (ImageView) rootView.findViewById(R.id.loading_icon);
        this.titleText = (TextView) rootView.findViewById(R.id.no_device_title);
        this.hintText = (TextView) rootView.findViewById(R.id.no_device_hint);
        this.descText = (TextView) rootView.findViewById(R.id.no_device_desc);
        this.emptyIcon = (ImageView) rootView.findViewById(R.id.scanning_icon);
        this.statusText = (TextView) rootView.findViewById(R.id.scan_device_text);
        this.settingsButton = (Button) rootView.findViewById(R.id.search_btn);
        this.tutorialButton = (Button) rootView.findViewById(R.id.help_btn);

        // 收集类型不为1的已发现设备
        this.devices = new ArrayList();
        // Starts from the devices MyJniManager already knows of, keeping the complement of
        // TvSearchFragment's connect-type-1 filter.
        List tvInfos = MyJniManager.getInstance().getTvInfos();
        for (Iterator it = tvInfos.iterator(); it.hasNext(); ) {
            DeviceInfo2 deviceInfo = (DeviceInfo2) it.next();
            if (deviceInfo.getConnectType() != 1) {
                devices.add(deviceInfo);
            }
        }

        // Empty state: list hidden, loading icon pulsing with the scale animation, title and both
        // texts shown, scanning icon, status text and buttons hidden.
        if (devices.size() == 0) {
            this.deviceList.setVisibility(View.GONE);
            this.loadingIcon.setVisibility(View.VISIBLE);
            this.titleText.setVisibility(View.VISIBLE);
            this.hintText.setVisibility(View.VISIBLE);
            this.descText.setVisibility(View.VISIBLE);
            this.emptyIcon.clearAnimation();
            this.emptyIcon.setVisibility(View.GONE);
            this.statusText.setVisibility(View.GONE);
            this.settingsButton.setVisibility(View.GONE);
            this.tutorialButton.setVisibility(View.GONE);
            this.titleText.setText("正在查找可连接游戏");
            this.descText.setText("请在星屏电视版中启动标明\n无需ROOT的游戏");
            Animation scaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search_scale);
            this.loadingIcon.setAnimation(scaleAnim);
        } else {
            showHintView();
        }

        // The adapter is set before any lookup starts, since every DeviceInfoCallback calls
        // notifyDataSetChanged on it.
        adapter = new GameListAdapter(getActivity(), devices);
        this.deviceList.setAdapter(adapter);
        // The loop body is empty; loadDeviceInfo runs in the update clause, once per entry.
        for (Iterator it = devices.iterator(); it.hasNext(); loadDeviceInfo((DeviceInfo2) it.next())) {
        }

        // Scale factors come from ScreenUtil; the loading icon is scaled only in height, the other
        // views in width and height.
        this.screenWidth = ScreenUtil.getWidthScale(getActivity());
        this.screenHeight = ScreenUtil.getContentHeightScale(getActivity());
        ViewScaler.scaleHeight(loadingIcon, screenHeight);
        ViewScaler.scaleLayout(emptyIcon, screenWidth, screenHeight);
        ViewScaler.scaleLayout(statusText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(hintText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(titleText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(descText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(settingsButton, screenWidth, screenHeight);
        ViewScaler.scaleLayout(tutorialButton, screenWidth, screenHeight);

        return rootView;
    }
}
