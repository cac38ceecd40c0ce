/*
 * Handles the disconnect button of one TvListAdapter row. It closes the current TV link on a
 * separate thread or the current game link directly, then marks the row's device disconnected and
 * rebinds the list.
 */
package com.pelranor.mobconnector.adapter;

import android.view.View;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

final class DisconnectClickListener
  implements View.OnClickListener
{
  final TvListAdapter adapter;
  private final int position;

  DisconnectClickListener(TvListAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  public final void onClick(View v)
  {
      // Type 1 with a live connection takes the thread path, and only when getCurInfo is non-null.
      // Every other case falls through to the game-link check.
      if(MyJniManager.getInstance().isConnected() && ((DeviceInfo2)this.adapter.items.get(position)).getType() == 1){
    	  if (MyJniManager.getInstance().getCurInfo() != null) {
	        new DisconnectThread(this, position).start();
    	  }
      }else{
    	  if(MyJniManager.getInstance().isGameConnected()){
    		  if (MyJniManager.getInstance().getCurGame() != null)
                  MyJniManager.getInstance().closeTcpClient(MyJniManager.getInstance().getCurGame().getIp(), MyJniManager.getInstance().getCurGame().getPort());
    	  }
      }
    ((DeviceInfo2)this.adapter.items.get(position)).setConnected(false);
    // The device is marked disconnected even when nothing was closed. Passing the same list only
    // triggers notifyDataSetChanged, so the row rebinds with its connect button.
    this.adapter.updateItems(this.adapter.items);
  }
}
