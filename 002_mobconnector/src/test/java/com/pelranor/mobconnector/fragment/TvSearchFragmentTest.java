package com.pelranor.mobconnector.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.activity.ConnectActivity;
import com.pelranor.mobconnector.activity.WebActivity;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.stubs.tv.TvStandIn;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The TV tab scans the phone's subnet for adb hosts; its rows, its buttons, and how announced TVs take the scanned rows. */
@RunWith(RobolectricTestRunner.class)
public class TvSearchFragmentTest {
	private static final String HOST = "127.0.0.9";
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private ServerSocket adbd;
	private final AtomicInteger scans = new AtomicInteger();
	private TvStandIn client;

	@Before
	public void setUp() throws Exception {
		// a raw TV's adb daemon, counting the scans that reach it
		adbd = new ServerSocket();
		adbd.setReuseAddress(true);
		adbd.bind(new InetSocketAddress(HOST, 5555));
		new Thread(() -> {
			while (!adbd.isClosed()) {
				try {
					adbd.accept().close();
					scans.incrementAndGet();
				} catch (Exception e) {
					return;
				}
			}
		}).start();
	}

	@After
	public void tearDown() throws Exception {
		adbd.close();
		if (client != null) {
			client.stop();
		}
		MyJniManager.getInstance().setNewInfoListener(null);
		MyJniManager.getInstance().setConnectListener(null);
		MyJniManager.getInstance().setGetNewGameListener(null);
		MyJniManager.getInstance().setUseStateListener(null);
	}

	/** the TV tab of the connect screen, once its first scan is over */
	private TvSearchFragment open() throws Exception {
		ConnectActivity a = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof TvSearchFragment) {
				awaitScan((TvSearchFragment) f);
				return (TvSearchFragment) f;
			}
		}
		throw new AssertionError("no TV tab");
	}

	private static void awaitScan(TvSearchFragment f) throws Exception {
		Host.waitFor(() -> f.getView().findViewById(R.id.help_btn).getVisibility() == View.VISIBLE);
	}

	private static int row(TvSearchFragment f, String host) {
		for (int i = 0; i < f.foundDevices.size(); i++) {
			if (((DeviceInfo2) f.foundDevices.get(i)).getHost().equals(host)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void withNoTvKnownItScansAtOnceAndARescanIsIgnoredWhileOneRuns() throws Exception {
		TvSearchFragment f = open();
		ListView list = f.getView().findViewById(R.id.search_result_list);
		int row = row(f, HOST);
		View v = list.getAdapter().getView(row, null, list);
		assertEquals(HOST, ((TextView) v.findViewById(R.id.tv_tv_name)).getText());
		assertEquals("连接", ((Button) v.findViewById(R.id.tv_btn_connect_tv)).getText());
		assertEquals("还有设备没有搜索出来?\n查看教程可立即解决", ((TextView) f.getView().findViewById(R.id.no_device_desc)).getText());
		assertEquals(1, scans.get());

		f.getView().findViewById(R.id.search_btn).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());

		f.getView().findViewById(R.id.help_btn).performClick();
		assertEquals("正在搜索...", ((TextView) f.getView().findViewById(R.id.scan_device_text)).getText());
		awaitScan(f);
		assertEquals(2, scans.get());
		assertEquals(row, row(f, HOST));

		f.searching = true;
		f.getView().findViewById(R.id.help_btn).performClick();
		Thread.sleep(500);
		assertEquals(2, scans.get());
	}

	@Test
	public void aTvAnnouncedAfterTheScanTakesItsScannedRowAndOthersAreAdded() throws Exception {
		TvSearchFragment f = open();
		final int row = row(f, HOST);
		final int rows = f.foundDevices.size();
		assertTrue(((DeviceInfo2) f.foundDevices.get(row)).isTv());

		// the TV's client starts and announces itself
		client = new TvStandIn(HOST, 0, Integer.getInteger("tv.discovery.port", 9988));
		client.start();
		Host.waitFor(() -> !((DeviceInfo2) f.foundDevices.get(row)).isTv());
		assertEquals("TvStandIn", ((DeviceInfo2) f.foundDevices.get(row)).getTitle());
		assertEquals(rows, f.foundDevices.size());
		ListView list = f.getView().findViewById(R.id.search_result_list);
		Host.waitFor(() -> list.getChildCount() == rows
				&& "TvStandIn".contentEquals(((TextView) list.getChildAt(row).findViewById(R.id.tv_tv_name)).getText()));

		TvStandIn other = Phone.tv();
		try {
			Host.waitFor(() -> row(f, "127.0.0.2") >= 0);
			assertEquals(rows + 1, f.foundDevices.size());
			f.getView().findViewById(R.id.help_btn).performClick();
			awaitScan(f);
			assertEquals(rows + 1, f.foundDevices.size());
			assertFalse(((DeviceInfo2) f.foundDevices.get(row)).isTv());
		} finally {
			other.stop();
		}
	}
}
