/*
 * Drives the MyJniManager singleton against a TvStandIn on the loopback address. It checks that an
 * announced device is listed once and refreshed, and that connecting makes it current while a
 * dropped link clears it. It also checks that a refused connection changes nothing, that a game
 * device becomes the current game, and that StaleTvInfoCleaner drops stale entries but keeps the
 * current one. The manager is a singleton, so setUp empties its listeners, current devices and
 * list before each test.
 */
package com.pelranor.mobconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.stubs.tv.TvStandIn;

import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device list and connection rules, through the native library stand-in and the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyJniManagerTest {
	private MyJniManager m;
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		// the app (PelranorManager) has started the native side
		m = MyJniManager.getInstance();
		// Listeners and current devices stay in the singleton between tests, so each test starts
		// by clearing them.
		m.setConnectListener(null);
		m.setNewInfoListener(null);
		m.setGetNewGameListener(null);
		m.setCurTvInfo(null);
		m.setCurGameInfo(null);
		m.clearList();
		System.setProperty("tv.announce.ms", "200");
		// The discovery port comes from the tv.discovery.port property and defaults to 9988.
		tv = new TvStandIn("127.0.0.1", 0, Integer.getInteger("tv.discovery.port", 9988));
		tv.start();
	}

	@After
	public void tearDown() {
		tv.stop();
	}

	/**
	 * Returns true when a TCP connect to the loopback port fails, which means nothing listens
	 * there any more; a successful socket is closed at once.
	 */
	private static boolean refuses(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Counts the entries on the given port; a count of 1 shows that repeated announcements
	 * refreshed one entry instead of adding more.
	 */
	private int count(int port) {
		int n = 0;
		for (DeviceInfo2 d : m.getTvInfos().toArray(new DeviceInfo2[0])) {
			if (d.getPort() == port) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aTvReportAddsItOnceAndLaterReportsRefreshIt() throws Exception {
		Host.waitFor(() -> Phone.find(tv.port()) != null);
		final DeviceInfo2 d = Phone.find(tv.port());
		assertEquals(tv.ipValue(), d.getIp());
		assertEquals("127.0.0.1", d.getHost());
		assertEquals(1, d.getType());
		final long first = d.getLastSeen();
		// Waiting for lastSeen to grow proves that a later announcement reached this same object,
		// and assertSame below confirms that no new entry replaced it.
		Host.waitFor(() -> d.getLastSeen() > first);
		assertEquals(1, count(tv.port()));
		assertSame(d, Phone.find(tv.port()));
	}

	@Test
	public void aConnectedTvIsCurrentAndFilledAndADropClearsIt() throws Exception {
		Host.waitFor(() -> Phone.find(tv.port()) != null);
		final DeviceInfo2 d = Phone.find(tv.port());
		m.connectServer(d.getIp(), d.getPort(), d.getType());
		Host.waitFor(() -> m.isConFirst() && m.getCurInfo() != null);
		assertSame(d, m.getCurInfo());
		assertTrue(d.isConnected());
		assertEquals(1920, d.getWidth());
		assertEquals(System.getProperty("tv.name", "TvStandIn"), d.getName());

		tv.dropConnections();
		Host.waitFor(() -> m.getCurInfo() == null);
		assertFalse(d.isConnected());
	}

	@Test
	public void aRefusedConnectionDoesNotMakeTheTvCurrent() throws Exception {
		Host.waitFor(() -> Phone.find(tv.port()) != null);
		final DeviceInfo2 d = Phone.find(tv.port());
		tv.stop();
		Host.waitFor(() -> refuses(d.getPort()));
		m.connectServer(d.getIp(), d.getPort(), 1);
		// Nothing signals a failed connect, so the test allows half a second before checking that
		// no state changed.
		Thread.sleep(500);
		assertNotSame(d, m.getCurInfo());
		assertFalse(d.isConnected());
	}

	@Test
	public void aGameDeviceBecomesTheCurrentGame() throws Exception {
		final int port = tv.announceGameDevice("com.example.game.starpilot");
		Host.waitFor(() -> Phone.find(port) != null);
		DeviceInfo2 game = Phone.find(port);
		assertEquals(2, game.getType());
		m.connectServer(game.getIp(), port, 2);
		Host.waitFor(() -> m.getCurGame() != null);
		assertSame(game, m.getCurGame());
		assertNotSame(game, m.getCurInfo());
		tv.dropConnections();
		Host.waitFor(() -> m.getCurGame() == null);
	}

	@Test
	public void theCleanerDropsDevicesNotHeardFromButKeepsTheCurrentOne() throws Exception {
		tv.stop();
		String report = "{\"name\":\"%s\",\"type\":1,\"serverport\":%d}";
		int quiet = 9 | 1 << 24 | 127;
		MyJniManager.sendTvInfo(String.format(report, "A", 7001), quiet);
		MyJniManager.sendTvInfo(String.format(report, "B", 7002), quiet);
		// Reports a connection to the entry on port 7002, which makes B current before the cleaner
		// runs.
		MyJniManager.conStatue(quiet, 1, 7002, 1);
		assertEquals("B", m.getCurInfo().getName());
		for (DeviceInfo2 d : m.getTvInfos()) {
			// Backdating every entry by 30 seconds makes all of them stale, so only the rule that
			// keeps the current device saves B.
			d.setLastSeen(System.currentTimeMillis() - 30000);
		}
		new StaleTvInfoCleaner(m).run();
		assertNull(Phone.find(7001));
		assertNotNull(Phone.find(7002));
	}
}
