/*
 * Reads and writes UTF-8 text files, finds downloaded APKs and button images in Constants folders,
 * copies assets and unpacks zips. Download lookups list one folder and return the first matching
 * file. listFiles gives no order, so when there are several candidates the pick may vary. A
 * finished file is told from an unfinished one only by its name lacking TEMP_SUFFIX. Errors are
 * mostly swallowed: readFile returns "", writeFile and copyAsset print the stack trace, and only
 * unzip throws.
 */
package com.pelranor.mobconnector.util;

import android.content.Context;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.UpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers. Each download goes into a folder of its own (a game's APK into apkDir/<gameId>,
 * the update into updateDir/<fileName>), named by the engine after the URL; an unfinished one
 * ends in ".download".
 */
public final class FileUtils2 {
	private static final String TEMP_SUFFIX = ".download";

	/** the whole file as text, or "" when it cannot be read */
	public static String readFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void writeFile(String content, String dir, String name) {
		try {
			// Creates the folder first so a missing one is not an error; an existing file of that
			// name is overwritten.
			new File(dir).mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, name));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** the finished APK of a game's download, or null */
	public static String getApkPath(GameInfo game) {
		return findFinished(new File(Constants.apkDir + "/" + game.getGameId()));
	}

	/** any file of a game's download, finished or not, or null */
	public static String getApkPath(int gameId) {
		return findFile(Constants.apkDir + "/" + gameId);
	}

	/** the finished update APK, or null */
	public static String getDownloadedApkPath(UpdateInfo info) {
		return findFinished(new File(Constants.updateDir + "/" + info.getFileName()));
	}

	/** any file in the folder, finished or not, or null */
	public static String findFile(String dir) {
		File[] files = new File(dir).listFiles();
		// A missing folder gives a null array and so null, the same as an empty one.
		return files == null || files.length == 0 ? null : files[0].getAbsolutePath();
	}

	/** the file of that name in the folder, or null */
	public static String findFile(String dir, String name) {
		// String.valueOf turns a null name into the literal file name "null".
		File file = new File(dir, String.valueOf(name));
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	/** the finished file of that size in the folder, or null */
	public static String findApk(String dir, long size) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// The size must match exactly. For example, when 1048576 bytes are expected, a
				// half-written file of 524288 bytes is skipped even if it lacks the suffix.
				if (file.isFile() && file.length() == size && !file.getName().endsWith(TEMP_SUFFIX)) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}

	private static String findFinished(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.getName().endsWith(TEMP_SUFFIX)) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}

	/** the folder of a game's button images */
	public static File getGameImageDir(String gameId) {
		return new File(Constants.iconDir, gameId);
	}

	/** a button's up image, <index>_up.jpg or else <index>_up.png */
	public static File getImageFile(String gameId, String index) {
		File file = new File(getGameImageDir(gameId), index + "_up.jpg");
		// The png fallback is returned without an existence check, so callers must check exists
		// themselves.
		return file.exists() ? file : new File(getGameImageDir(gameId), index + "_up.png");
	}

	/** a button's pressed image, <index>_down.jpg or .png, or null */
	public static File getPressedImageFile(String gameId, String index) {
		File file = new File(getGameImageDir(gameId), index + "_down.jpg");
		if (!file.exists()) {
			file = new File(getGameImageDir(gameId), index + "_down.png");
		}
		return file.exists() ? file : null;
	}

	public static void copyAsset(Context context, String asset, String dest) {
		try {
			InputStream in = context.getAssets().open(asset);
			OutputStream out = new FileOutputStream(dest);
			copy(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** unpacks the zip file src into the folder dest */
	public static void unzip(String src, String dest) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(src));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parents are created for each file, since a zip need not list directory
					// entries before their files.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					// read on a ZipInputStream returns -1 at the end of the current entry, so each
					// loop writes exactly one entry.
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies in 8 KB chunks and closes both streams once the input is used up, so callers must not
	 * reuse either stream.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}
}
