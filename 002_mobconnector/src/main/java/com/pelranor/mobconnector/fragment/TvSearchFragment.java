/*
 * Shows the devices with connect type 1 and drives SubnetScanner to find more. onCreateView
 * registers a TvSearchListener with the scanner singleton, collects known devices and, when there
 * are none, starts a SearchThread. The listener posts AddDeviceRunnable and StopSearchRunnable
 * onto handler, so foundDevices and the views change only on the thread that created handler. The
 * searching flag is set by the scan threads, cleared by StopSearchRunnable, and blocks a further
 * rescan meanwhile; onDestroy detaches the listener from the scanner.
 */
package com.pelranor.mobconnector.fragment;

import android.content.Intent;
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
import com.pelranor.mobconnector.activity.WebActivity;
import com.pelranor.mobconnector.adapter.TvListAdapter;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.device.ScanListener;
import com.pelranor.mobconnector.device.SubnetScanner;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * "搜索设备"标签页
 * 展示类型为1的已发现设备，支持手动触发重新搜索
 */
public final class TvSearchFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ListView deviceList;
    private ImageView loadingIcon;
    private TextView titleText;
    private TextView hintText;
    private TextView descText;
    private ImageView statusIcon;
    private TextView statusText;
    private Button searchButton;
    private Button helpButton;

    /**
     * Package-private: AddDeviceRunnable appends to it, and getFoundDevices hands out this same
     * list, not a copy.
     */
    ArrayList foundDevices;
    TvListAdapter adapter;
    /**
     * The SubnetScanner singleton, also used by SearchThread and RescanThread.
     */
    SubnetScanner searcher;
    /**
     * Created in onCreateView with no Looper argument, so it posts onto the thread that ran
     * onCreateView.
     */
    Handler handler;
    /**
     * One listener per fragment instance, created with the fragment and passed to the scanner in
     * onCreateView.
     */
    ScanListener listener = new TvSearchListener(this);
    /**
     * Written by the scan threads and by StopSearchRunnable; onClick checks it before starting a
     * rescan.
     */
    boolean searching;
    private float screenWidth;
    private float screenHeight;

    /**
     * No-device state: list hidden, loading icon pulsing with the scale animation, and a
     * description asking to check that phone and TV share one router.
     */
    private void showNetworkError() {
        deviceList.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        descText.setText("请务必确认您的电视与手机\n在同个路由下");
        Animation scaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search_scale);
        loadingIcon.setAnimation(scaleAnim);
    }

    public final List getFoundDevices() {
        return foundDevices;
    }

    /**
     * Searching state: list visible, status icon spinning with the rotate animation and a
     * searching status text; buttons hidden. Each call loads a new rotate animation.
     */
    public final void showSearching() {
        deviceList.setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        descText.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("正在搜索...");
        searchButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search_rotate);
        statusIcon.setAnimation(rotateAnim);
    }

    /**
     * Results state: refreshes the adapter from foundDevices, stops both animations and shows both
     * buttons with the tutorial hint.
     */
    public final void showResults() {
        deviceList.setVisibility(View.VISIBLE);
        adapter.updateItems(foundDevices);
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        descText.setText("还有设备没有搜索出来?\n查看教程可立即解决");
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // The search_btn id opens WebActivity; it does not scan.
            case R.id.search_btn:
                startActivity(new Intent(getActivity(), WebActivity.class));
                break;

            case R.id.help_btn:
                // Ignored while a scan is running; searching becomes true only once the new thread
                // runs.
                if (!searching) {
                    // With no device the no-device view is shown instead of the searching view;
                    // the first found host switches to searching through AddDeviceRunnable.
                    if (foundDevices.size() == 0) {
                        showNetworkError();
                    } else {
                        showSearching();
                    }
                    new RescanThread(this).start();
                }
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.real_tv_search_tab_layout, null);
        searcher = SubnetScanner.getInstance();
        // Registers this fragment's listener on the shared scanner before any scan thread starts.
        searcher.init(getActivity(), listener);
        handler = new Handler();

        this.deviceList = (ListView) rootView.findViewById(R.id.search_result_list);
        this.loadingIcon = (ImageView) rootView.findViewById(R.id.loading_icon);
        this.titleText = (TextView) rootView.findViewById(R.id.no_device_title);
        this.hintText = (TextView) rootView.findViewById(R.id.no_device_hint);
        this.descText = (TextView) rootView.findViewById(R.id.no_device_desc);
        this.statusIcon = (ImageView) rootView.findViewById(R.id.scanning_icon);
        this.statusText = (TextView) rootView.findViewById(R.id.scan_device_text);
        this.searchButton = (Button) rootView.findViewById(R.id.search_btn);
        this.helpButton = (Button) rootView.findViewById(R.id.help_btn);
        searchButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        this.foundDevices = new ArrayList();
        List tvInfos = MyJniManager.getInstance().getTvInfos();
        for (Iterator it = tvInfos.iterator(); it.hasNext(); ) {
            DeviceInfo2 deviceInfo = (DeviceInfo2) it.next();
            // 仅添加类型为1的设备
            if (deviceInfo.getConnectType() == 1) {
                foundDevices.add(deviceInfo);
            }
        }

        // No known device: show the no-device state and scan at once.
        if (foundDevices.size() == 0) {
            showNetworkError();
            new SearchThread(this).start();
        } else {
            // Same view settings as showResults, set by hand because adapter is created only below
            // and showResults calls adapter.updateItems.
            this.deviceList.setVisibility(View.VISIBLE);
            this.loadingIcon.setVisibility(View.GONE);
            this.titleText.setVisibility(View.GONE);
            this.hintText.setVisibility(View.VISIBLE);
            this.descText.setVisibility(View.VISIBLE);
            this.statusIcon.clearAnimation();
            this.statusIcon.setVisibility(View.GONE);
            this.statusText.setVisibility(View.GONE);
            this.searchButton.setVisibility(View.VISIBLE);
            this.helpButton.setVisibility(View.VISIBLE);
            this.descText.setText("还有设备没有搜索出来?\n查看教程可立即解决");
        }

        // The adapter wraps the same foundDevices list that AddDeviceRunnable appends to.
        adapter = new TvListAdapter(getActivity(), foundDevices);
        this.deviceList.setAdapter(adapter);

        // 初始化屏幕适配
        this.screenWidth = ScreenUtil.getWidthScale(getActivity());
        this.screenHeight = ScreenUtil.getContentHeightScale(getActivity());
        ViewScaler.scaleHeight(loadingIcon, screenHeight);
        ViewScaler.scaleLayout(statusIcon, screenWidth, screenHeight);
        ViewScaler.scaleLayout(statusText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(hintText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(titleText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(descText, screenWidth, screenHeight);
        ViewScaler.scaleLayout(searchButton, screenWidth, screenHeight);
        ViewScaler.scaleLayout(helpButton, screenWidth, screenHeight);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Re-initialises the shared scanner with a null listener so later scan callbacks no longer
        // reach this fragment.
        searcher.init(getActivity(), null);
        super.onDestroy();
    }

    /**
     * Returns the same live list as getFoundDevices.
     */
    public final List getDevices() {
        return getFoundDevices();
    }

    /**
     * Redraws the list after foundDevices was changed from outside the fragment.
     */
    public final void updateList() {
        // Must only run after onCreateView, which creates adapter; the same list reference is
        // passed each time.
        adapter.updateItems(foundDevices);
    }
}
