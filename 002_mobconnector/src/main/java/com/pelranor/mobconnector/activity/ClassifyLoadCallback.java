package com.pelranor.mobconnector.activity;

import com.b.a.a.g;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * mode 1 drives the list, empty and error panels; any other mode only ends a pull refresh.
 */
final class ClassifyLoadCallback extends g {
	final ClassifyList owner;
	private final int mode;
	private List results;
	ClassifyLoadCallback(final ClassifyList owner, final int mode) {
		this.owner = owner;
		this.mode = mode;
	}
	@Override // com.b.a.a.g
	public void a(final byte[] data) {
		// Bytes are decoded with the platform default charset.
		results = JsonParser.parseGameListFromData(new String(data));
		owner.hideLoading();
		// A null parse result counts as an empty list.
		if (results == null) {
			results = new ArrayList();
		}
		// stop as soon as a loaded game is already in the list
		for (int i = 0; i < results.size(); i++) {
			for (int j = 0; j < owner.items.size(); j++) {
				if (((GameInfo)results.get(i)).getId() == ((GameInfo)owner.items.get(j)).getId())  {
					owner.stopRefreshing();
					return;
				}
			}
		}
		owner.items.addAll(results);
		owner.adapter.setItems(owner.items);
		if (mode == 1) {
			owner.showList();
			// The empty panel appears only if the list is still empty after the merge.
			if (owner.items.size() == 0) {
				owner.showEmptyPanel();
			}
		} else {
			owner.stopRefreshing();
		}
	}
	@Override // com.b.a.a.g
	public void b() {
		if (mode == 1) {
			owner.showErrorPanel();
		} else {
			owner.stopRefreshing();
		}
	}
}
