package com.pelranor.mobconnector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.tvdownloader.download.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManager2Test {
	private static final byte[] APK = "PK fake apk".getBytes();
	private Application app;
	private HttpServer server;
	private File conf;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		Host.newProcess();
		// the stats that start and finish report go to a closed loopback port
		SwitchInfo.parse("{\"new_log_url\":\"http://127.0.0.1:" + closedPort() + "/mobstat\"}");
		conf = new File(Constants.dataDir, "conf.ini");
		conf.delete();
		FileUtils.deleteFile(new File(Constants.apkDir));
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop(0);
		}
		Host.newProcess();
	}

	@Test
	public void startedTaskIsDownloadingThenFinishedAndOpensTheInstaller() throws Exception {
		String url = serve("/g.apk");
		final DownloadManager2 m = started();
		GameInfo game = game(7, url);
		assertTrue(m.startTask(game, 1));
		assertEquals(2, m.getTaskStatus(url));
		assertTrue(m.getDownloadingTasks().contains(game));
		Host.waitFor(() -> m.getTaskStatus(url) == 6);
		assertTrue(m.getQueuedTasks().contains(game));
		assertEquals(new File(Constants.apkDir + "/7", "g.apk").getAbsolutePath(), FileUtils2.getApkPath(game));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(FileUtils2.getApkPath(game), install.getData().getPath());
	}

	@Test
	public void aFailedDownloadIsPaused() throws Exception {
		String url = "http://127.0.0.1:" + closedPort() + "/g.apk";
		final DownloadManager2 m = started();
		GameInfo game = game(7, url);
		m.startTask(game, 1);
		Host.waitFor(() -> m.getTaskStatus(url) == 3);
		assertTrue(m.getPausedTasks().contains(game));
		assertFalse(m.getDownloadingTasks().contains(game));
	}

	@Test
	public void deleteDropsTheTaskAndItsFile() throws Exception {
		String url = serve("/g.apk");
		final DownloadManager2 m = started();
		GameInfo game = game(7, url);
		m.startTask(game, 1);
		Host.waitFor(() -> m.getTaskStatus(url) == 6);
		m.deleteTask(game);
		assertEquals(0, m.getTaskStatus(url));
		assertNull(FileUtils2.getApkPath(game));
		assertEquals("", FileUtils2.readFile(conf.getPath()));
	}

	@Test
	public void savedTasksComeBackWithUnfinishedOnesPaused() throws Exception {
		FileUtils2.writeFile("[{\"game_id\":7,\"name\":\"A\",\"status\":2,\"progress\":40,\"android_pkg_size\":1000,"
				+ "\"android_pkg_path\":\"http://127.0.0.1:1/a.apk\",\"android_pkg_name\":\"p.a\",\"icon_url\":\"i\"},"
				+ "{\"game_id\":8,\"status\":6,\"android_pkg_path\":\"http://127.0.0.1:1/b.apk\"},"
				+ "{\"game_id\":9,\"status\":6}]", Constants.dataDir, "conf.ini");
		DownloadManager2 m = started();
		assertEquals(2, m.getAllTasks().size());
		assertEquals(3, m.getTaskStatus("http://127.0.0.1:1/a.apk"));
		assertEquals(40, m.getTask("http://127.0.0.1:1/a.apk").getProgress());
		assertEquals(6, m.getTaskStatus("http://127.0.0.1:1/b.apk"));
	}

	@Test
	public void everyChangeIsSavedForTheNextStart() throws Exception {
		final DownloadManager2 m1 = started();
		final GameInfo a = game(7, "http://127.0.0.1:" + closedPort() + "/a.apk");
		final GameInfo b = game(8, "http://127.0.0.1:" + closedPort() + "/b.apk");
		m1.addTask(a, 1);
		m1.addTask(b, 1);
		Host.waitFor(() -> m1.getTaskStatus(a.getApkUrl()) == 3 && m1.getTaskStatus(b.getApkUrl()) == 3);
		m1.setTaskStatus(a.getApkUrl(), 4);
		m1.removeTask(b);
		JSONArray list = new JSONArray(FileUtils2.readFile(conf.getPath()));
		assertEquals(1, list.length());
		JSONObject saved = list.getJSONObject(0);
		assertEquals(7, saved.getInt("game_id"));
		assertEquals(4, saved.getInt("status"));
		assertEquals("p.7", saved.getString("android_pkg_name"));

		Host.newProcess();
		DownloadManager2 m = started();
		List tasks = m.getAllTasks();
		assertEquals(1, tasks.size());
		assertEquals(4, m.getTaskStatus(a.getApkUrl()));
	}

	private DownloadManager2 started() {
		DownloadManager2 m = DownloadManager2.getInstance();
		m.init(app);
		return m;
	}

	private static GameInfo game(int id, String url) {
		return JsonParser.parseGameInfo("{\"game_id\":" + id + ",\"name\":\"G" + id + "\",\"android_pkg_path\":\"" + url
				+ "\",\"android_pkg_name\":\"p." + id + "\",\"android_pkg_size\":" + APK.length + "}");
	}

	/** serves the fake APK on loopback; returns its URL */
	private String serve(String path) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, APK.length);
			OutputStream out = exchange.getResponseBody();
			out.write(APK);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
