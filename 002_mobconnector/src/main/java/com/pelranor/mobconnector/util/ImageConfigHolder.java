/*
 * Keeps one lazily created holder with a shared image display configuration and a single fade-in
 * listener, so image loading code reuses the same options and listener object instead of building
 * new ones on each call.
 */
package com.pelranor.mobconnector.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelranor.mobconnector.listener.FadeInImageListener;

/**
 * 基本图片信息加载的本地工具类，单例模式.
 *
 */
public final class ImageConfigHolder {

    private static ImageConfigHolder instance = null;

    /**
     * 显示选项.
     */
    private DisplayImageOptions displayOptions;

    /**
     * 图片异步加载监听者.
     */
    private FadeInImageListener imageListener;

    /**
     * 不允许任何外界力量创建实例.
     */
    private ImageConfigHolder() {
        // The options are built once here with the same static builder that createDisplayOptions
        // exposes, so getDisplayOptions returns this one instance while each direct call to
        // createDisplayOptions builds a new one.
        displayOptions = createDisplayOptions();
        imageListener = new FadeInImageListener();
    }

    /**
     * 获取单例对象.
     * @return 单例对象
     */
    public static ImageConfigHolder getInstance() {
        // The holder is created on the first call only, and every later call returns it.
        if (null == instance) {
            instance = new ImageConfigHolder();
        }
        return instance;
    }

    /**
     * 获取显示选项.
     * @return 显示选项
     */
    public static DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
        .resetViewBeforeLoading()
        .cacheInMemory()
        .cacheOnDisc()
        .build();
    }

    /**
     * 获取显示选项.
     * @return 显示选项
     */
    public DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    /**
     * 获取图片异步加载监听者.
     * @return 图片异步加载监听者
     */
    public FadeInImageListener getDataStore() {
        // getDataStore, getImageListener and getLoadingListener all return this same listener
        // object.
        return imageListener;
    }

    public FadeInImageListener getImageListener() {
        return imageListener;
    }

    public FadeInImageListener getLoadingListener() {
        return imageListener;
    }
}
