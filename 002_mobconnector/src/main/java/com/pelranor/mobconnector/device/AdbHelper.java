/*
 * installBinaries must run first: it sets the adb path that checkInstalledApps builds its shell
 * lines from. checkInstalledApps runs adb commands as sh processes and blocks until they end, then
 * answers through the callback exactly once on every path.
 */
package com.pelranor.mobconnector.device;

import android.content.Context;

import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.util.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * The adb client bundled in the app's assets, and the TV's installed-package check.
 */
public final class AdbHelper {
	private static String binaryPath;

	/**
	 * Copies the assets "adb" (made executable) and "TvDownLoader.apk" into the files folder. A
	 * missing asset is only logged.
	 */
	public static void installBinaries(Context context) {
		File adb = new File(context.getFilesDir(), "adb");
		// The path is recorded before copying, so getBinaryPath returns it even when the copy only
		// logs a failure; before any install call it is null.
		binaryPath = adb.getAbsolutePath();
		FileUtils2.copyAsset(context, "adb", binaryPath);
		// false as the second argument makes the file executable for all users, not only the
		// owner.
		adb.setExecutable(true, false);
		FileUtils2.copyAsset(context, "TvDownLoader.apk", new File(context.getFilesDir(), "TvDownLoader.apk").getAbsolutePath());
	}

	/**
	 * The adb client's absolute path, written unquoted into shell lines.
	 */
	public static String getBinaryPath() {
		return binaryPath;
	}

	/**
	 * Connects to the TV, reads its SDK level into deviceInfo and answers whether the connector
	 * and the downloader are installed; (false, false) when the TV cannot be reached.
	 */
	public static void checkInstalledApps(DeviceInfo2 deviceInfo, PackageCheckCallback callback) {
		if (!AdbDeviceHelper.connect(deviceInfo)) {
			callback.onResult(false, false);
			return;
		}
		String target = getBinaryPath() + " -s " + shellQuote(deviceInfo.getHost()) + ":" + deviceInfo.getPort();
		try {
			// trim removes the trailing newline; output that is not a number, including "" from a
			// failed run, throws NumberFormatException, which is caught, and sdkVersion is left
			// unchanged.
			deviceInfo.setSdkVersion(Integer.parseInt(run(target + " shell getprop ro.build.version.sdk").trim()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String packages = run(target + " shell pm list packages");
		callback.onResult(hasPackage(packages, "com.pelranor.tvconnector"), hasPackage(packages, "com.pelranor.tvdownloader"));
	}

	private static boolean hasPackage(String list, String pkg) {
		for (String line : list.split("\n")) {
			// The line must equal "package:" plus the name after trimming, so a package whose name
			// only starts with the same text does not count.
			if (line.trim().equals("package:" + pkg)) {
				return true;
			}
		}
		return false;
	}

	/** stdout of one sh line, "" on error */
	private static String run(String line) {
		try {
			Process process = new ProcessBuilder("sh", "-c", line).start();
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Waits for exit only after stdout hits end of stream; the exit code is not checked,
			// so whatever was printed is returned.
			process.waitFor();
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String shellQuote(String value) {
		// Each ' becomes '\'' inside single quotes, so O'x turns into 'O'\''x'; String.valueOf
		// makes a null host the word null.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
