package com.pelranor.mobconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.stubs.tv.TvStandIn;

import java.util.concurrent.Callable;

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
		m.setConnectListener(null);
		m.setNewInfoListener(null);
		m.setGetNewGameListener(null);
		m.setCurTvInfo(null);
		m.setCurGameInfo(null);
		m.clearList();
		System.setProperty("tv.announce.ms", "200");
		tv = new TvStandIn("127.0.0.1", 0, Integer.getInteger("tv.discovery.port", 9988));
		tv.start();
	}

	@After
	public void tearDown() {
		tv.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private DeviceInfo2 entry(int port) {
		for (DeviceInfo2 d : m.getTvInfos()) {
			if (d.getPort() == port) {
				return d;
			}
		}
		return null;
	}

	private int count(int port) {
		int n = 0;
		for (DeviceInfo2 d : m.getTvInfos()) {
			if (d.getPort() == port) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aTvReportAddsItOnceAndLaterReportsRefreshIt() throws Exception {
		waitFor(() -> entry(tv.port()) != null);
		final DeviceInfo2 d = entry(tv.port());
		assertEquals(tv.ipValue(), d.getIp());
		assertEquals("127.0.0.1", d.getHost());
		assertEquals(1, d.getType());
		final long first = d.getLastSeen();
		waitFor(() -> d.getLastSeen() > first);
		assertEquals(1, count(tv.port()));
		assertSame(d, entry(tv.port()));
	}

	@Test
	public void aConnectedTvIsCurrentAndFilledAndClosingClearsIt() throws Exception {
		waitFor(() -> entry(tv.port()) != null);
		final DeviceInfo2 d = entry(tv.port());
		m.connectServer(d.getIp(), d.getPort(), d.getType());
		waitFor(() -> m.isConFirst() && m.getCurInfo() != null);
		assertSame(d, m.getCurInfo());
		assertTrue(d.isConnected());
		assertEquals(1920, d.getWidth());
		assertEquals(System.getProperty("tv.name", "TvStandIn"), d.getName());

		m.closeTcpClient(d.getIp(), d.getPort());
		waitFor(() -> m.getCurInfo() == null);
		assertFalse(d.isConnected());
	}

	@Test
	public void aRefusedConnectionLeavesNoCurrentTv() throws Exception {
		waitFor(() -> entry(tv.port()) != null);
		DeviceInfo2 d = entry(tv.port());
		tv.stop();
		m.connectServer(d.getIp(), d.getPort(), 1);
		Thread.sleep(500);
		assertNull(m.getCurInfo());
		assertFalse(d.isConnected());
	}

	@Test
	public void aGameDeviceBecomesTheCurrentGame() throws Exception {
		final int port = tv.announceGameDevice("com.example.game.starpilot");
		waitFor(() -> entry(port) != null);
		DeviceInfo2 game = entry(port);
		assertEquals(2, game.getType());
		m.connectServer(game.getIp(), port, 2);
		waitFor(() -> m.getCurGame() != null);
		assertSame(game, m.getCurGame());
		assertNull(m.getCurInfo());
		m.closeTcpClient(game.getIp(), port);
		waitFor(() -> m.getCurGame() == null);
	}

	@Test
	public void theCleanerDropsDevicesNotHeardFromButKeepsTheCurrentOne() throws Exception {
		tv.stop();
		String report = "{\"name\":\"%s\",\"type\":1,\"serverport\":%d}";
		int quiet = 9 | 1 << 24 | 127;
		MyJniManager.sendTvInfo(String.format(report, "A", 7001), quiet);
		MyJniManager.sendTvInfo(String.format(report, "B", 7002), quiet);
		MyJniManager.conStatue(quiet, 1, 7002, 1);
		assertEquals("B", m.getCurInfo().getName());
		for (DeviceInfo2 d : m.getTvInfos()) {
			d.setLastSeen(System.currentTimeMillis() - 30000);
		}
		new StaleTvInfoCleaner(m).run();
		assertNull(entry(7001));
		assertNotNull(entry(7002));
	}
}
