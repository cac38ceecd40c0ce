/*
 * Test helper that runs the content server from a JSON data file and points Host's proxy at its
 * port; down and restart let a test take the server away and bring it back on the same port.
 */
package com.pelranor.tvdownloader;

import com.pelranor.launch.Host;
import com.pelranor.stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/** The portal and file server stand-in, reached as the fixed hosts through the JVM's proxy setting. */
public class Portal {
	public final ContentServer server;
	private final int port;

	private Portal(File data, int port) throws Exception {
		server = new ContentServer(data);
		server.start(port);
		this.port = server.getPort();
		Host.proxy(this.port);
	}

	public static Portal start() throws Exception {
		return new Portal(ContentServer.defaultDataFile(), 0);
	}

	/** the same data, with the portal naming another client file */
	public static Portal startNaming(String clientPath) throws Exception {
		// Copies the default data, replaces portal.downTvuUrl, and pins filesdir to the files
		// folder beside the default data file, because the copy is written to the temp directory.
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
		// Starting and then stopping the server leaves the proxy aimed at a port with nothing
		// listening; passing that port to restart serves again where the proxy already points.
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

	/**
	 * Reads fixture bytes straight from disk, relative to the default data file, for comparison
	 * with what was downloaded.
	 */
	public static byte[] file(String path) throws Exception {
		return Files.readAllBytes(new File(ContentServer.defaultDataFile().getParentFile(), path).toPath());
	}
}
