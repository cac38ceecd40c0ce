package com.pelranor.mobconnector.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.pelranor.mobconnector.MyJniManager;

/**
 * Reacts to connectivity broadcasts. Only a lost Wi-Fi link has an effect; a regained link is
 * ignored.
 */
public class WiFiBroadcastReceiver extends BroadcastReceiver
{
    private static boolean initialized = true;

    private Handler handler;

    public WiFiBroadcastReceiver(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The TV list and the current TV are cleared before message 5 is posted, so the handler
        // already sees the empty state. No Wi-Fi info counts as no Wi-Fi.
        if (info == null || !info.isConnected())
        {
            MyJniManager.getInstance().clearList();
            MyJniManager.getInstance().setCurTvInfo(null);
            handler.sendEmptyMessage(5);
        }
    }
}
