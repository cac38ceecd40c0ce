/*
 * Listens for package-install broadcasts on behalf of DownloadActivity. Each download task in
 * DownloadManager2 whose package name matches the installed one gets status 8, and its row is
 * refreshed.
 */
package com.pelranor.mobconnector.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.DownloadManager2;

import java.util.List;

final class PackageAddedReceiver extends BroadcastReceiver {
	final DownloadActivity owner;
	PackageAddedReceiver(final DownloadActivity owner) {
		this.owner = owner;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
        // The returned PackageManager is discarded, so this call does not affect the outcome.
        owner.getPackageManager(); // 获取PackageManager
        final String action = intent.getAction();
        // Every other action is ignored; getAction must be non-null here or equals throws.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { // 获取安装的包名
        	// The data URI's scheme-specific part is the package name: package:com.example.game
        	// yields com.example.game.
        	final String packageName = intent.getData().getSchemeSpecificPart();
        	final DownloadManager2 mDownloadManager = DownloadManager2.getInstance();
        	final List<GameInfo> list = mDownloadManager.getAllTasks();
        	// Every task whose packageName matches is updated, not only the first; tasks are addressed
        	// by their apkUrl.
        	for (int i = 0; i < list.size(); i++) {
        		if (packageName.equals(list.get(i).getPackageName())) {
        			final GameInfo info = list.get(i);
		        	mDownloadManager.setTaskStatus(info.getApkUrl(), 8);
		        	owner.refreshGame(info.getApkUrl());
        		}
        	}
        }
    }
}
