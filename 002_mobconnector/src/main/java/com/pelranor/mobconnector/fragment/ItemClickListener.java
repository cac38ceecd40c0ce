/*
 * Sends a tap on a list row of ContentListFragment to a screen chosen by the fragment's type
 * field, and passes along the tapped entry from the list that goes with that type. Types 3, 4, 7
 * and 8 open their screen only when MyJniManager reports a connection; otherwise they open
 * NoConDevActivity. Types 5 and 6 skip that check, and any other type does nothing.
 */
package com.pelranor.mobconnector.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.activity.AppDetailActivity;
import com.pelranor.mobconnector.activity.ClassifyList;
import com.pelranor.mobconnector.activity.NoConDevActivity;
import com.pelranor.mobconnector.activity.PhoneGameDetailActivity;
import com.pelranor.mobconnector.activity.TvGameDetailActivity;
import com.pelranor.mobconnector.bean.ItemGroup;

import java.io.Serializable;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	final ContentListFragment fragment;

	ItemClickListener(ContentListFragment contentlistfragment) {
		super();
		fragment = contentlistfragment;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		Intent intent = new Intent();
		if (fragment.type == 7 || fragment.type == 8) {
			if (MyJniManager.getInstance().isConnected()) {
				Intent detailIntent = new Intent(fragment.getActivity(),
						AppDetailActivity.class);
				// Here position indexes appList, while types 3 to 6 read itemList and types 1 and
				// 2 read gameList, so each list must match the rows shown for its type.
				detailIntent.putExtra("appinfo", (Serializable) fragment.appList.get(position));
				fragment.getActivity().startActivity(detailIntent);
				return;
			} else {
				fragment.startActivity(new Intent(fragment.getActivity(),
						NoConDevActivity.class));
				return;
			}
		}
		if (fragment.type == 5 || fragment.type == 6) {
			intent.setClass(fragment.getActivity(),
					PhoneGameDetailActivity.class);
			intent.putExtra("gameobj", (Serializable) fragment.itemList.get(position));
			fragment.startActivity(intent);
			return;
		}
		if (fragment.type == 3 || fragment.type == 4) {
			if (MyJniManager.getInstance().isConnected()) {
				intent.setClass(fragment.getActivity(),
						TvGameDetailActivity.class);
				intent.putExtra("gameobj", (Serializable) fragment.itemList.get(position));
				fragment.startActivity(intent);
			} else {
				fragment.startActivity(new Intent(fragment.getActivity(),
						NoConDevActivity.class));
			}
		} else if (fragment.type == 1 || fragment.type == 2) {
			intent.setClass(fragment.getActivity(),
					ClassifyList.class);
			// The group id and the group name both come from the same ItemGroup at position.
			intent.putExtra("gametype",
					((ItemGroup) fragment.gameList
							.get(position)).getGroupId());
			intent.putExtra("typename",
					((ItemGroup) fragment.gameList
							.get(position)).getGroupName());
			// Type 1 sends true and type 2 sends false.
			intent.putExtra("isphone", fragment.type == 1);
			fragment.startActivity(intent);
			return;
		}
	}
}
