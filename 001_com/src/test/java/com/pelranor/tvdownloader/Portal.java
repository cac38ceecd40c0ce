package com.pelranor.tvdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelranor.stubs.server.ContentServer;
import com.solratra.baselib.download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** The portal and file server stand-in, reached as the fixed hosts through the JVM's proxy setting. */
public class Portal {
	public final ContentServer server;
	private final int port;

	private Portal(File data, int port) throws Exception {
		server = new ContentServer(data);
		server.start(port);
		this.port = server.getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(this.port));
	}

	public static Portal start() throws Exception {
		return new Portal(ContentServer.defaultDataFile(), 0);
	}

	/** the same data, with the portal naming another client file */
	public static Portal startNaming(String clientPath) throws Exception {
		JSONObject data = new JSONObject(new String(
				Files.readAllBytes(ContentServer.defaultDataFile().toPath()), StandardCharsets.UTF_8));
		data.getJSONObject("portal").put("downTvuUrl", clientPath);
		data.put("filesdir", new File(ContentServer.defaultDataFile().getParentFile(), "files").getAbsolutePath());
		File f = File.createTempFile("portal", ".json");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new Portal(f, 0);
	}

	/** the portal is down: the proxy port refuses connections */
	public static int down() throws Exception {
		Portal p = start();
		p.server.stop();
		return p.port;
	}

	public static Portal restart(int port) throws Exception {
		return new Portal(ContentServer.defaultDataFile(), port);
	}

	public void stop() {
		server.stop();
	}

	public static byte[] file(String path) throws Exception {
		return Files.readAllBytes(new File(ContentServer.defaultDataFile().getParentFile(), path).toPath());
	}

	/** a new process: the download manager singleton and its thread from an earlier test are gone */
	public static void newProcess() throws Exception {
		Field f = DownloadManager.class.getDeclaredField("intance");
		f.setAccessible(true);
		DownloadManager old = (DownloadManager) f.get(null);
		if (old != null && old.isRunning()) {
			old.close();
		}
		f.set(null, null);
	}

	/** runs the main looper until the condition holds */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
