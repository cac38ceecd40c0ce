/*
 * Handles the connect button of one TvListAdapter row. While MyJniManager reports a live
 * connection it only shows a toast; otherwise it asks ConnectActivity to connect the device as a
 * TV or as a phone.
 */
package com.pelranor.mobconnector.adapter;

import android.view.View;
import android.widget.Toast;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.activity.ConnectActivity;
import com.pelranor.mobconnector.bean.DeviceInfo2;

final class ConnectClickListener
  implements View.OnClickListener
{
    final TvListAdapter adapter;
    private final int position;

    ConnectClickListener(TvListAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View v)
    {
    	// The device is looked up by position at click time, so it comes from the adapter's
    	// current list. The activity must be a ConnectActivity, or the cast fails.
    	if(((DeviceInfo2)this.adapter.items.get(position)).isTv()){
    		if(MyJniManager.getInstance().isConnected()){
    			Toast.makeText(this.adapter.activity, "请先断开当前连接", Toast.LENGTH_SHORT).show();
    		}else{
    			((ConnectActivity)this.adapter.activity).connectTv(((DeviceInfo2)this.adapter.items.get(position)));
    		}
    	} else {
    		if(MyJniManager.getInstance().isConnected()){
    			Toast.makeText(this.adapter.activity, "请先断开当前连接", Toast.LENGTH_SHORT).show();
    		}else{
    			((ConnectActivity)this.adapter.activity).connectPhone(((DeviceInfo2)this.adapter.items.get(position)));
    		}
    	}
    }

}
