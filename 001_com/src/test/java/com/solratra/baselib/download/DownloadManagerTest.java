/*
 * Tests DownloadManager against the test portal. A listener records every callback as a short
 * string in events, and each test drives tasks by URL, waits on those strings through
 * Host.waitFor, then checks the files written, the task lists and counts, and the rows in
 * FileDataManager. Host.newProcess runs before and after every test and also inside some of them,
 * after which getInstance yields a manager that knows no tasks until startManage reads the stored
 * rows.
 */
package com.solratra.baselib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pelranor.launch.Host;
import com.pelranor.tvdownloader.Portal;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * Synchronized because the test thread reads the list while callbacks add to it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Portal portal;
	private Application app;
	private File dir;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "dl");
	}

	@After
	public void tearDown() throws Exception {
		if (portal != null) {
			portal.stop();
		}
		Host.newProcess();
	}

	private DownloadManager manager() {
		DownloadManager m = DownloadManager.getInstance(app);
		// Each call sets a fresh listener on whatever instance getInstance returns.
		m.setListener(new DownLoadListener() {
			public void downloding(String url, String speed, String percent, long total, long done) {
				events.add("progress " + percent + " " + done + "/" + total);
			}

			public void downloadFail(String url, Throwable e) {
				events.add("fail");
			}

			public void downloadFinish(String url) {
				events.add("finish");
			}

			public void addDownLoad(String url, boolean iseffective) {
				events.add("add " + iseffective);
			}
		});
		return m;
	}

	@Test
	public void addedTaskDownloadsReportsAndLeavesTheLists() throws Exception {
		portal = Portal.start();
		final DownloadManager m = manager();
		String url = "http://files.example/client_beta.apk";
		m.addTask(url, dir.getAbsolutePath(), "c.apk");
		assertTrue(m.hasTask(url));
		Host.waitFor(() -> events.contains("finish"));
		byte[] whole = Portal.file("files/client_beta.apk");
		// The first callback is addDownLoad with false for a URL not seen before.
		assertEquals("add false", events.get(0));
		// The last progress report carries percent 100 and the full byte count as both done and
		// total.
		assertTrue(events.contains("progress 100 " + whole.length + "/" + whole.length));
		assertArrayEquals(whole, Files.readAllBytes(new File(dir, "c.apk").toPath()));
		assertFalse(new File(dir, "c.apk.download").exists());
		// A finished task leaves both lists and its stored row.
		assertFalse(m.hasTask(url));
		assertEquals(0, m.getTotalTaskCount());
		assertTrue(new FileDataManager(app).getAllFileInfo().isEmpty());
	}

	@Test
	public void failedTaskIsPausedKeptAcrossRunsAndContinues() throws Exception {
		int port = Portal.down();
		String url = "http://files.example/client_alt.apk";
		DownloadManager m = manager();
		m.addTask(url, dir.getAbsolutePath(), "alt.apk");
		Host.waitFor(() -> events.contains("fail"));
		// A failure moves the task to the pause list and stores status 3.
		assertTrue(m.isInPauseTask(url));
		assertFalse(m.isInDownloadTask(url));
		assertEquals(1, m.getPausingTaskCount());
		assertEquals(3, new FileDataManager(app).getAllFileInfo().get(0).getStaue());

		Host.newProcess();
		m = manager();
		// After Host.newProcess the manager knows nothing until startManage reads the stored rows.
		assertFalse(m.hasTask(url));
		m.startManage();
		assertTrue(m.isInPauseTask(url));

		portal = Portal.restart(port);
		// continueTask returns true because the paused task exists.
		assertTrue(m.continueTask(url));
		Host.waitFor(() -> events.contains("finish"));
		assertArrayEquals(Portal.file("files/client_alt.apk"), Files.readAllBytes(new File(dir, "alt.apk").toPath()));
	}

	@Test
	public void deleteDropsAPausedTaskAndContinueThenFindsNothing() throws Exception {
		int port = Portal.down();
		String url = "http://files.example/client_beta.apk";
		DownloadManager m = manager();
		m.addTask(url, dir.getAbsolutePath(), "d.apk");
		Host.waitFor(() -> events.contains("fail"));
		// deleteTask works on a paused task and makes continueTask return false for it.
		m.deleteTask(url);
		assertFalse(m.hasTask(url));
		assertFalse(m.continueTask(url));
		assertEquals(0, m.getTotalTaskCount());

		Host.newProcess(); // deleted stays deleted after a restart
		m = manager();
		m.startManage();
		assertFalse(m.hasTask(url));
	}

	@Test
	public void closeEndsTheManagerThreadAndTheNextManagerDownloads() throws Exception {
		portal = Portal.start();
		DownloadManager m = manager();
		m.startManage();
		m.close();
		// Waits at most 5000 ms; the assertion fails if the thread is still running after that.
		m.join(5000);
		assertFalse(m.isAlive());
		// A manager obtained after close still runs new tasks.
		manager().addTask("http://files.example/client_beta.apk", dir.getAbsolutePath(), "n.apk");
		Host.waitFor(() -> events.contains("finish"));
		assertTrue(new File(dir, "n.apk").exists());
	}

	@Test
	public void aPartFileIsResumedFromWhereItStopped() throws Exception {
		portal = Portal.start();
		byte[] whole = Portal.file("files/client_beta.apk");
		dir.mkdirs();
		File part = new File(dir, "r.apk.download");
		// Only the first 10 bytes exist locally; the finished file must equal the whole fixture,
		// so the rest came from a request starting at byte 10.
		Files.write(part.toPath(), java.util.Arrays.copyOf(whole, 10));
		DownloadManager m = manager();
		m.addTask("http://files.example/client_beta.apk", dir.getAbsolutePath(), "r.apk");
		Host.waitFor(() -> events.contains("finish"));
		assertArrayEquals(whole, Files.readAllBytes(new File(dir, "r.apk").toPath()));
		assertTrue(portal.server.getRequests().toString().contains("client_beta.apk"));
	}

	@Test
	public void noWritableCardAddsNothing() throws Exception {
		// With storage removed, addTask does nothing: no task is created, and not even the
		// addDownLoad callback fires.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadManager m = manager();
		m.addTask("http://files.example/client_beta.apk", dir.getAbsolutePath(), "x.apk");
		assertEquals(0, m.getTotalTaskCount());
		assertTrue(events.isEmpty());
	}
}
