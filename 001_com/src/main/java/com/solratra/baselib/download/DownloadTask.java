/*
 * download() asks only for the missing bytes when a temp file already exists, writes them at the
 * matching offset and renames the file once the length checks pass. Progress is throttled into
 * publishProgress and results reach DownloadTaskListener through onProgressUpdate and
 * onPostExecute. Any Throwable from the background is stored in error rather than thrown. The
 * volatile interrupt flag, set by onCancelled, is checked between reads and silences every later
 * callback.
 */
package com.solratra.baselib.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One resumable HTTP download. The data goes to basePath/fileName + ".download", continued from
 * its current length, and the file takes its final name once complete. Callbacks: preDownload on
 * the thread that executes the task, the others on the UI thread.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {
	private static final String TEMP_SUFFIX = ".download";
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final long PROGRESS_INTERVAL = 200;

	private final String url;
	private final URL httpUrl;
	private final File file;
	private final File tempFile;
	private final DownloadTaskListener listener;
	private volatile boolean interrupt = false;
	private Throwable error;
	private long totalSize;
	private long downloadSize;
	/**
	 * Bytes already in the temp file when this run began; reset to 0 when the server sends the
	 * whole file, and subtracted in getDownloadSpeed so that only this run's bytes count.
	 */
	private long previousSize;
	private long startTime;
	/**
	 * Starts at 0, so the first chunk read always publishes progress.
	 */
	private long lastProgress;

	public DownloadTask(Context context, String url, String basePath, String fileName,
			DownloadTaskListener listener) throws MalformedURLException {
		this.url = url;
		this.httpUrl = new URL(url);
		if (fileName == null) {
			fileName = new File(httpUrl.getPath()).getName();
		}
		this.file = new File(basePath, fileName);
		this.tempFile = new File(basePath, fileName + TEMP_SUFFIX);
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public boolean isInterrupt() {
		return interrupt;
	}

	/** kilobytes per second since this run started */
	public long getDownloadSpeed() {
		long elapsed = SystemClock.elapsedRealtime() - startTime;
		// Integer kilobytes per second: 2,048,000 new bytes over 2000 ms give 2048000 × 1000 /
		// 1024 / 2000 = 1000.
		return elapsed > 0 ? (downloadSize - previousSize) * 1000 / 1024 / elapsed : 0;
	}

	public long getDownloadPercent() {
		// An unknown length leaves totalSize at -1 and the percent at 0; 512 of 2048 bytes gives
		// 25.
		return totalSize > 0 ? downloadSize * 100 / totalSize : 0;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	@Override
	protected void onPreExecute() {
		startTime = SystemClock.elapsedRealtime();
		if (listener != null) {
			listener.preDownload(this);
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		try {
			return download();
		} catch (Throwable e) {
			error = e;
			return -1L;
		}
	}

	private long download() throws IOException, DownloadException {
		// An existing final file counts as a failure, not as a finished download.
		if (file.exists()) {
			throw new FileAlreadyExistException("Output file already exists: " + file.getName());
		}
		file.getParentFile().mkdirs();
		previousSize = tempFile.length();
		HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (previousSize > 0) {
			// The open-ended range asks for everything from the first missing byte: with 10 bytes
			// on disk it requests bytes=10-.
			conn.setRequestProperty("Range", "bytes=" + previousSize + "-");
		}
		int code = conn.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			// A 200 carries the whole body even when a range was requested, so the offset drops to
			// 0 and the old bytes are truncated below.
			previousSize = 0;
		} else if (code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new DownloadException("HTTP " + code + " for " + url);
		}
		long length = conn.getContentLengthLong();
		// For a 206 the length covers only the remaining bytes: 10 bytes on disk plus 990 sent
		// give a total of 1000.
		totalSize = length < 0 ? -1 : previousSize + length;
		downloadSize = previousSize;
		RandomAccessFile out = new RandomAccessFile(tempFile, "rw");
		InputStream in = conn.getInputStream();
		try {
			// Truncating at the offset drops any bytes past it, which after a 200 empties the
			// file.
			out.setLength(previousSize);
			out.seek(previousSize);
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			// The flag is tested before every read, so a cancel stops the loop after at most one
			// more 8 KB buffer.
			while (!interrupt && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloadSize += n;
				long now = SystemClock.elapsedRealtime();
				if (now - lastProgress >= PROGRESS_INTERVAL) {
					lastProgress = now;
					publishProgress((int) getDownloadPercent());
				}
			}
		} finally {
			in.close();
			out.close();
			conn.disconnect();
		}
		// A cancelled run keeps the temp file under its temporary name and skips the completeness
		// checks.
		if (interrupt) {
			return downloadSize;
		}
		if (totalSize < 0) {
			totalSize = downloadSize;
		} else if (downloadSize < totalSize) {
			// A short body, for example 600 of 1000 bytes, fails but leaves those 600 bytes for
			// the next task to resume from.
			throw new DownloadException("Connection closed at " + downloadSize + " of " + totalSize);
		}
		if (!tempFile.renameTo(file)) {
			throw new DownloadException("Cannot rename " + tempFile + " to " + file.getName());
		}
		return downloadSize;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null && !interrupt) {
			listener.updateProcess(this);
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if (listener == null || interrupt) {
			return;
		}
		if (error != null) {
			listener.errorDownload(this, error);
		} else {
			listener.finishDownload(this);
		}
	}

	/**
	 * Stops the transfer; what has arrived stays in the ".download" file for a later task.
	 */
	@Override
	public void onCancelled() {
		interrupt = true;
	}
}
