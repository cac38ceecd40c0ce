/*
 * Opens a detail screen for the game tapped in the ClassifyList grid. The game at that position in
 * owner.items is put in a Bundle under "gameobj". When owner.isPhone is set, the phone detail
 * screen opens. Otherwise the TV detail screen opens only while MyJniManager reports a connection,
 * and NoConDevActivity opens when there is none.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelranor.mobconnector.MyJniManager;

import java.io.Serializable;

final class ClassifyItemClickListener implements AdapterView.OnItemClickListener {
	final ClassifyList owner;
	ClassifyItemClickListener(final ClassifyList owner) {
		this.owner = owner;
	}
	@Override // OnItemClickListener
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (owner.isPhone) {
	    	final Intent intent = new Intent();
        	intent.setClass(owner, PhoneGameDetailActivity.class);
        	final Bundle bundle = new Bundle();
        	// The element is cast to Serializable, so every item in owner.items must implement it
        	// or the cast throws ClassCastException.
        	bundle.putSerializable("gameobj", (Serializable) owner.items.get(position));
        	intent.putExtras(bundle);
        	owner.startActivity(intent);
	    } else {
	    	if(MyJniManager.getInstance().isConnected()){
	    		final Intent intent = new Intent();
	    		intent.setClass(owner, TvGameDetailActivity.class);
	    		final Bundle bundle = new Bundle();
	    		bundle.putSerializable("gameobj", (Serializable) owner.items.get(position));
	    		intent.putExtras(bundle);
	    		owner.startActivity(intent);
	    	} else {
	    		owner.startActivity(new Intent(owner, NoConDevActivity.class));
	    	}
	    }
	}
}
