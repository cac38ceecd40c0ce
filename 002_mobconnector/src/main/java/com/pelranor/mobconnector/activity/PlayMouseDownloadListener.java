package com.pelranor.mobconnector.activity;

import java.io.File;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.listener.DownloadListener;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.tvdownloader.download.FileUtils;
import com.solratra.baselib.utils.StorageUtils;

/**
 * Acts only on the download whose key equals the game's imageZipUrl; other keys are ignored.
 */
final class PlayMouseDownloadListener implements DownloadListener {

	final PlayMouseActivity activity;

	PlayMouseDownloadListener(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	@Override
	public final void onError(String s) {
		if (s.equals(activity.game.getImageZipUrl())) {
			activity.uiHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public final void onFinish(String s) {
		if (!s.equals(activity.game.getImageZipUrl())) {
			return;
		}
		File file = activity.getFilesDir();
		if (file != null && !file.exists()) {
			file.mkdirs();
		}
	
		// Copies the two bundled assets into the files dir on first use; existing copies are kept.
		File file1 = new File(file, "yaogan.png");
		File file2 = new File(file, "ball.png");
		if (!file1.exists()) {
			FileUtils2.copyAsset(activity, "yaogan.png", file1.getAbsolutePath());
		}
		if (!file2.exists()) {
			FileUtils2.copyAsset(activity, "ball.png", file2.getAbsolutePath());
		}
		GameInfo gameinfo = activity.game;
	
		// first file found in the game's download folder
		String path = null;
		String dirPath;
		// path is set only when an SD card is present and the folder iconDir/gameId/ holds at least one
		// entry. Only the first listed entry is used.
		if (StorageUtils.isSDCardPresent()) {
			dirPath = (new StringBuilder(String.valueOf(Constants.iconDir))).append("/").append(
					gameinfo.getGameId()).append("/").toString();
			if (new File(dirPath).exists()) {
				File dir = new File((new StringBuilder(String.valueOf(dirPath))).append("/").toString());
				File files[] = dir.listFiles();
				if (files.length > 0) {
					path = files[0].getPath();
				}
			}
		}
		
		// With no file to unpack, or a failed unpack, the loading dialog shows its error (message 3).
		if (path == null) {
			activity.uiHandler.sendEmptyMessage(3);
			return;
		}
		File sourceFile = new File(path);
		// Copy then delete moves the file into cachePath.
		try {
			FileUtils2.unzip(sourceFile.getAbsolutePath(), activity.cachePath);
			FileUtils.deleteFile(sourceFile);
		} catch (Exception e) {
			e.printStackTrace();
			activity.uiHandler.sendEmptyMessage(3);
			return;
		}
		
		activity.uiHandler.sendEmptyMessage(1);
	}

	@Override
	public final void onProgress(String s, long l, long l1) {
	}

}
