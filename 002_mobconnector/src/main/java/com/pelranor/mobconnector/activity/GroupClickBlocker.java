/*
 * Stops group rows in DownloadActivity's expandable list from responding to taps. Returning true
 * marks each group click as handled, so the default expand or collapse does not run.
 */
package com.pelranor.mobconnector.activity;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickBlocker implements ExpandableListView.OnGroupClickListener {
	final DownloadActivity owner;
	GroupClickBlocker(final DownloadActivity owner) {
		this.owner = owner;
	}
	@Override // OnGroupClickListener
	public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
