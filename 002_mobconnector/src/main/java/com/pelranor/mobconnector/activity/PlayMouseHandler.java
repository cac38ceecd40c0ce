/*
 * Drives the play screen's loading flow on the UI thread by message code. PlayMouseDataListener
 * sends 2 on game info and 3 on failure. PlayMouseDownloadListener sends 1 once resources are
 * unpacked and 3 on errors. Codes 4 and 5 are the retry and cancel codes. Each case reads and
 * writes shared activity fields such as game, cachePath, menuDialog and rootLayout.
 */
package com.pelranor.mobconnector.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.StatReporter;
import com.solratra.baselib.utils.StringUtils;

final class PlayMouseHandler extends Handler {

	final PlayMouseActivity activity;
	private DisplayImageOptions displayOptions;
	private FadeInImageListener loadingListener;
	
	PlayMouseHandler(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	public final void handleMessage(Message message) {
		// Messages that arrive after finish() are dropped, so no dialog or view is touched on a
		// closing activity.
		if(activity.isFinishing())
		{
			return;
		}
		switch (message.what) {
		// Resources are ready: hide the loading dialog and reveal the play layout.
		case 1:
			activity.menuDialog.dismiss();
			activity.rootLayout.setVisibility(View.VISIBLE);
			break;
		// Binds settings to the parsed game, loads its background and reports the stat. It then
		// either starts the resource download or, with no zip URL, opens the screen at once.
		case 2:
			activity.settingsFragment.bind(activity.connectionInfo, activity.game, activity.sdkMode);
			displayOptions = ImageConfigHolder.getInstance().getDisplayOptions();
			loadingListener = ImageConfigHolder.getInstance().getDataStore();
			ImageLoader.getInstance().displayImage(activity.game.getLoadingUrl(), activity.background, displayOptions, loadingListener);
			StatReporter.getInstance().reportAction("5", "2", "1", new StringBuilder(String
					.valueOf(activity.game.getGameId())).toString(), new StringBuilder(String.valueOf(activity.game
					.getVersionCode())).toString(), activity.game.getTvPackageName(), 1);
			// When StringUtils.isNotEmpty(imageZipUrl) holds, cachePath becomes iconDir/gameId (e.g. iconDir + "/42")
			// before resources load. Otherwise the loading dialog closes at once.
			if (StringUtils.isNotEmpty(activity.game.getImageZipUrl())) {
				activity.cachePath = (new StringBuilder(String.valueOf(Constants.iconDir))).append("/").append(
						activity.game.getGameId()).toString();
				activity.downloadGame();
			} else {
				activity.menuDialog.dismiss();
				activity.rootLayout.setVisibility(View.VISIBLE);
			}
			break;
		// The error is shown only on a loading dialog that is still visible.
		case 3:
			if (activity.menuDialog != null && activity.menuDialog.isShowing()) {
				activity.menuDialog.showError();
			}
			break;
		// Retry shows the loading dialog again and requests the game info again from scratch.
		case 4:
			activity.showMenuDialog();
			activity.requestGameInfo();
			break;
		// Cancel closes the dialog if it is shown and always finishes the activity.
		case 5:
			if (activity.menuDialog != null && activity.menuDialog.isShowing()) {
				activity.menuDialog.dismiss();
			}
			activity.finish();
			break;
		}
	}

}
