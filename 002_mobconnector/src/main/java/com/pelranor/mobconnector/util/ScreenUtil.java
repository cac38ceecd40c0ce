/*
 * Measures the physical screen and turns its size into scale factors against a 720 × 1280 design,
 * so layouts made for that size can be stretched with ViewScaler. The static getters measure the
 * display again on each call. updateScale instead stores width and height scales in the singleton.
 * The status bar height is a shared static that updateStatusBarHeight refreshes from an activity's
 * window, and getContentHeightScale depends on it.
 */
package com.pelranor.mobconnector.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕工具类
 */
public final class ScreenUtil
{
    private static ScreenUtil instance = null;

    private static float designWidth = 720F;
    private static float designHeight = 1280F;
    /**
     * Used until updateStatusBarHeight runs.
     */
    public static int statusBarHeight = 10;

    private float widthScale;
    private float heightScale;
    private WindowManager.LayoutParams windowParams;

    public static ScreenUtil getInstance()
    {
        if(instance == null)
        {
            instance = new ScreenUtil();
        }
        return instance;
    }

    public static int[] getScreenSize(Context context)
    {
        int size[] = new int[2];
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displaymetrics);
        // API 14–16 reads the raw size by reflection through getRawWidth and getRawHeight. API 17
        // and later use getRealSize. Any reflection failure, or an older API, falls back to the
        // DisplayMetrics size.
        if(Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
        {
            try
            {
                size[0] = ((Integer)android.view.Display.class.getMethod("getRawWidth", new Class[0]).invoke(display, new Object[0])).intValue();
                size[1] = ((Integer)android.view.Display.class.getMethod("getRawHeight", new Class[0]).invoke(display, new Object[0])).intValue();
            }
            catch(Exception e)
            {
                size[0] = displaymetrics.widthPixels;
                size[1] = displaymetrics.heightPixels;
            }
        } else
        if(Build.VERSION.SDK_INT >= 17)
        {
            try
            {
                Point point = new Point();
                android.view.Display.class.getMethod("getRealSize", new Class[] {
                    android.graphics.Point.class
                }).invoke(display, new Object[] {
                    point
                });
                size[0] = point.x;
                size[1] = point.y;
                return size;
            }
            catch(Exception e)
            {
                size[0] = displaymetrics.widthPixels;
                size[1] = displaymetrics.heightPixels;
            }
        } else
        {
            size[0] = displaymetrics.widthPixels;
            size[1] = displaymetrics.heightPixels;
        }
        return size;
    }

    public static void updateStatusBarHeight(Activity activity)
    {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the decor view's visible frame is the space taken by the status bar. It is
        // stored for every later height scale.
        statusBarHeight = rect.top;
    }

    public static float getWidthScale(Activity activity)
    {
        // A 1080-pixel-wide screen gives 1080 / 720 = 1.5.
        return (float)getScreenSize(activity)[0] / designWidth;
    }

    public static float getContentHeightScale(Activity activity)
    {
        // Subtracts half the status bar using integer division. A 1920 screen with a 50-pixel bar
        // gives (1920 − 25) / 1280 ≈ 1.48.
        return (float)(getScreenSize(activity)[1] - statusBarHeight / 2) / designHeight;
    }

    public static float getHeightScale(Activity activity)
    {
        // Same as the content height scale, so it also subtracts half the status bar.
        return getContentHeightScale(activity);
    }

    public static float getWidthByDesignHeight(Activity activity)
    {
        // Width against the design height, e.g. a 1920-pixel-wide landscape screen gives 1920 /
        // 1280 = 1.5.
        return (float)getScreenSize(activity)[0] / designHeight;
    }

    public static float getHeightByDesignWidth(Activity activity)
    {
        return (float)getScreenSize(activity)[1] / designWidth;
    }

    public static float getWidthScale1300(Activity activity)
    {
        // Scale against fixed 1300 × 768 figures instead of the 720 × 1280 design.
        return (float)getScreenSize(activity)[0] / 1300F;
    }

    public static float getHeightScale768(Activity activity)
    {
        return (float)getScreenSize(activity)[1] / 768F;
    }

    public final void updateScale(Activity activity)
    {
        int screenSize[] = getScreenSize(activity);
        // Stored in the instance, unlike the static getters, which return a fresh value each time.
        widthScale = (float)screenSize[0] / designWidth;
        heightScale = (float)screenSize[1] / designHeight;
        if(activity instanceof Activity)
        {
            // Keeps the activity's window attributes alongside the scales.
            windowParams = activity.getWindow().getAttributes();
        }
    }
}
