/*
 * Captures the screen width, height and density once, from the first Activity passed in, and
 * serves those cached values to every later caller.
 */
package com.pelranor.mobconnector.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Android手机屏幕信息类，单例模式，密度和宽、高不变更.
 *
 */
public final class ScreenInfo {

    private static ScreenInfo instance = null;

    /**
     * 屏幕大小,width,height.
     */
    private int[] screenSize;

    /**
     * 密度.
     */
    private float density;

    /**
     * private模式的构造函数，限制外部创建.
     *
     * @param activity
     *            Activity实例对象，此处采用Activity本身，而不采用Activity对应的Context.
     */
    private ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display of the activity's window manager. widthPixels and
        // heightPixels are then stored at indexes 0 and 1 of screenSize.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenSize = new int[3];
        screenSize[0] = metrics.widthPixels;
        screenSize[1] = metrics.heightPixels;
        density = metrics.density;
    }

    /**
     * 获取单例对象.
     *
     * @param activity
     *            Activity实例对象，此处采用Activity本身，而不采用Activity对应的Context
     * @return 单例对象
     */
    public static ScreenInfo getInstance(Activity activity) {
        // Only the first call reads the display. The activity passed on later calls is ignored, so
        // a rotation or a different window afterwards does not change the cached values.
        if (null == instance) {
            instance = new ScreenInfo(activity);
        }
        return instance;
    }

    /**
     * 获取屏幕大小,width,height.
     *
     * @return 屏幕大小
     */
    public int[] getScreenSize() {
        // Returns the internal array itself, so a caller that writes into it changes what every
        // other caller sees.
        return screenSize;
    }

    /**
     * 获取密度.
     *
     * @return 密度
     */
    public float getDensity() {
        return density;
    }
}
