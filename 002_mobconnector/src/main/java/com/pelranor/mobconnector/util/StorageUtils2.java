/*
 * Reports the free space on external storage and turns byte counts into short strings with a G, M,
 * K or B suffix.
 */
package com.pelranor.mobconnector.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public final class StorageUtils2 {

	/**
	 * 获取外部存储剩余空间
	 */
	public static long getAvailableSize() {
		File file = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(file.getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Both factors are held as long, so for example 1,000,000 blocks of 4096 bytes gives
		// 4,096,000,000 without int overflow.
		long available = blocks * blockSize;
		return available;
	}

	/**
	 * 格式化文件大小
	 */
	public static String formatSize(final long lenght) {
		String fileSize;
		long gb = 1024 * 1024 * 1024;
		// For example, 1,610,612,736 bytes gives "1.5G", exactly 2 GB gives "2G" because "#.#"
		// drops a trailing zero, 3,000 bytes gives "2K" by integer division, and 500 gives "500B".
		if (lenght / gb > 0) {
			DecimalFormat format = new DecimalFormat("#.#");
			float value = lenght / (float) gb;
			fileSize = format.format(value) + "G";
		} else {
			long mb = 1024 * 1024;
			if (lenght / mb > 0) {
				DecimalFormat format = new DecimalFormat("#.#");
				float value = lenght / (float) mb;
				fileSize = format.format(value) + "M";
			} else {
				long kb = 1024;
				if (lenght / kb > 0) {
					fileSize = lenght / kb + "K";
				} else {
					fileSize = lenght + "B";
				}
			}
		}
		return fileSize;
	}

}
