/*
 * Turns connectivity broadcasts into two handler messages: each onReceive queries the current
 * Wi-Fi network and posts 601 when it is connected, 602 otherwise.
 */
package com.pelranor.mobconnector.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class WifiReciver extends BroadcastReceiver
{
    private static boolean initialized = true;

    private Handler handler;

    public WifiReciver(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state is read from ConnectivityManager, not from the intent, so any broadcast this
        // receiver gets triggers a fresh check.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No Wi-Fi info counts as no Wi-Fi.
        if (info == null || !info.isConnected())
            handler.sendEmptyMessage(602);
        else
            handler.sendEmptyMessage(601);
    }
}
