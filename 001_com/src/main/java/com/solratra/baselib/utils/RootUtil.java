/*
 * Treats a device as rooted when a su binary exists at any of six fixed paths, stopping at the
 * first one found.
 */
package com.solratra.baselib.utils;

import java.io.File;

public class RootUtil {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su" };

	/**
	 * 设备上有 su 程序即视为已 ROOT
	 */
	public static boolean isRoot() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
