/*
 * Helpers that hand an APK path to the system installer and delete a file or a whole folder tree,
 * depth first.
 */
package com.pelranor.tvdownloader.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtils {

	/** opens the system installer on the APK */
	public static void installByNormal(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** a file, or a folder with everything in it; nothing when it does not exist */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a folder that still has entries; delete
		// results are ignored, so an item that cannot be removed stays without any signal.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	public static void deleteSDCardFolder(File dir) {
		deleteFile(dir);
	}
}
