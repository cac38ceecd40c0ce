/*
 * SQLite helper for one table keyed by URL: insert adds or replaces a row, updateStatue rewrites
 * the status and path of an existing row, deleteByUrl removes a row, and getAllFileInfo returns
 * every row as a FileInfo. Every method is synchronized on the helper instance, so calls made
 * through one instance run one at a time.
 */
package com.solratra.baselib.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solratra.baselib.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unfinished downloads (url, local path, status), kept in SQLite so that DownloadManager picks
 * them up again after a restart. One record per URL.
 */
public class FileDataManager extends SQLiteOpenHelper {
	private static final String TABLE = "downloads";

	public FileDataManager(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The URL primary key is what lets insert replace a row instead of duplicating it.
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, path TEXT, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized List<FileInfo> getAllFileInfo() {
		List<FileInfo> list = new ArrayList<FileInfo>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "url", "path", "status" },
				null, null, null, null, null);
		while (c.moveToNext()) {
			// Column indexes follow the projection order: url, path, status.
			list.add(new FileInfo(c.getString(0), c.getString(1), c.getInt(2)));
		}
		c.close();
		return list;
	}

	public synchronized void insert(String url, String path, int status) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		values.put("status", status);
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void deleteByUrl(String url) {
		getWritableDatabase().delete(TABLE, "url = ?", new String[] { url });
	}

	/**
	 * Only changes an existing row; for a URL not yet inserted nothing is written.
	 */
	public synchronized void updateStatue(int status, String url, String path) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("path", path);
		getWritableDatabase().update(TABLE, values, "url = ?", new String[] { url });
	}
}
