/*
 * External storage checks: present means the state is mounted, and writable also requires canWrite
 * on the storage root.
 */
package com.solratra.baselib.utils;

import android.os.Environment;

public class StorageUtils {

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWrittenable() {
		return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
	}
}
