package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.RawTvs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.stubs.tv.TvStandIn;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A raw TV found by the scan gets the TV downloader installed and started over adb; each outcome's panel. */
@RunWith(RobolectricTestRunner.class)
public class InstallToTvTest {
	private static final String HOST = "127.0.0.9";
	/**
	 * The component the launch command must name; started() looks for it in the activity file.
	 */
	private static final String DOWNLOADER = "com.pelranor.tvdownloader/com.pelranor.tvdownloader.activity.DownLoaderActivity";
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private ServerSocket adbd;
	/**
	 * Set only when a test brings up the TV client; tearDown stops it if present.
	 */
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		adbd = TvStandIn.adbDaemon(HOST, 5555);
		awaitAdb();
	}

	@After
	public void tearDown() throws Exception {
		adbd.close();
		if (tv != null) {
			tv.stop();
		}
		forgetScreens();
	}

	/** the connect screen as home opens it; its scan lists the raw TV and the row's connect button is pressed */
	private ConnectActivity connect() throws Exception {
		ConnectActivity a = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		int row = awaitRow(a, HOST);
		assertEquals("连接", button(tvList(a), row).getText().toString());
		button(tvList(a), row).performClick();
		assertTrue(a.deviceDialog.isShowing());
		return a;
	}

	/** the flow ran to the downloader started on the TV: the initialising dialog stays until the TV client announces itself */
	private String started(ConnectActivity a) throws Exception {
		// The activity file appears only once the downloader has been launched; its content
		// carries the component and the remoteip value.
		Host.waitFor(() -> tvFile(HOST, "activity").exists());
		String started = read(tvFile(HOST, "activity"));
		assertTrue(started, started.contains("component=" + DOWNLOADER));
		assertTrue(started, started.contains("remoteip=127.0.0.1"));
		Thread.sleep(300); // the phone reads what am printed
		idle();
		assertTrue(a.deviceDialog.isShowing());
		assertEquals("正在初始化中,请稍等", title(a.deviceDialog));
		assertFalse(a.installDialog.isShowing());
		// The command log holds the adb commands in order, one per line, which the startsWith and
		// contains checks below rely on.
		return read(tvFile(HOST, "commands"));
	}

	/** the flow ended on the install dialog's panel of that title */
	private void panel(ConnectActivity a, String title) throws Exception {
		Host.waitFor(() -> a.installDialog.isShowing());
		assertFalse(a.deviceDialog.isShowing());
		assertEquals(title, title(a.installDialog));
		// Confirm closes the install dialog.
		a.installDialog.findViewById(R.id.confirm).performClick();
		assertFalse(a.installDialog.isShowing());
	}

	@Test
	public void aRawTvGetsTheDownloaderInstalledAndStartedThenItsClientConnects() throws Exception {
		ConnectActivity a = connect();
		// The leading newline means install is expected after at least one earlier command.
		assertTrue(started(a).contains("\ninstall "));
		assertTrue(tvFile(HOST, "packages/com.pelranor.tvdownloader").exists());

		// the downloader installs the TV client, which announces itself: its row replaces the scanned one and it connects
		tv = new TvStandIn(HOST, 0, Integer.getInteger("tv.discovery.port", 9988));
		tv.start();
		Host.waitFor(() -> a.isFinishing());
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(HOST, MyJniManager.getInstance().getCurInfo().getHost());
		assertTrue(MyJniManager.getInstance().isConnected());
	}

	@Test
	public void anInstalledDownloaderIsStartedWithoutInstalling() throws Exception {
		// An empty package file marks the downloader as installed, so no install command may
		// appear.
		write(tvFile(HOST, "packages/com.pelranor.tvdownloader"), "");
		String commands = started(connect());
		assertFalse(commands, commands.contains("install"));
	}

	@Test
	public void anOfflineTvIsReconnectedFirst() throws Exception {
		write(tvFile(HOST, "offline"), "");
		String commands = started(connect());
		// With the offline marker, the log must begin with a disconnect and then a connect to
		// HOST:5555.
		assertTrue(commands, commands.startsWith("disconnect " + HOST + ":5555\nconnect " + HOST + ":5555\n"));
	}

	@Test
	public void whenAdbInstallIsRefusedTheApkIsPushedAndInstalledByPm() throws Exception {
		write(tvFile(HOST, "refuse-adb-install"), "");
		String commands = started(connect());
		assertTrue(commands, commands.contains("\npush "));
		// After the refusal, the APK is pushed and installed with pm install -s from
		// /sdcard/tvdownloader.apk.
		assertTrue(commands, commands.contains("\nshell pm install -s /sdcard/tvdownloader.apk\n"));
	}

	@Test
	public void aRefusedInstallShowsTheInstallFailedPanel() throws Exception {
		write(tvFile(HOST, "refuse-install"), "");
		panel(connect(), "自动安装失败,请手动安装");
		// A refused install never launches the downloader.
		assertFalse(tvFile(HOST, "activity").exists());
	}

	@Test
	public void aDownloaderThatDoesNotStartShowsTheInstallerPrompt() throws Exception {
		// A package file naming a different activity keeps the downloader from starting, which
		// gives the installer prompt.
		write(tvFile(HOST, "packages/com.pelranor.tvdownloader"), "activity com.pelranor.tvdownloader.Other\n");
		panel(connect(), "请在电视上启动安装器");
	}

	@Test
	public void anInstalledClientHasItsServiceStartedOrElseTheStartByHandPanel() throws Exception {
		File client = tvFile(HOST, "packages/com.pelranor.tvconnector");
		// With this service line the flow starts the service and keeps deviceDialog up; after the
		// file is rewritten with another service, a second press gives the start-by-hand panel and
		// launches nothing.
		write(client, "service com.pelranor.tvconnectortest.service.PelranorService\n");
		ConnectActivity a = connect();
		Host.waitFor(() -> tvFile(HOST, "service").exists());
		Thread.sleep(300);
		idle();
		assertTrue(a.deviceDialog.isShowing());
		assertFalse(a.installDialog.isShowing());

		write(client, "service com.pelranor.tvconnectortest.Other\n");
		button(tvList(a), awaitRow(a, HOST)).performClick();
		panel(a, "请手动启动厅游大厅");
		assertFalse(tvFile(HOST, "activity").exists());
	}

	@Test
	public void aTvWhoseAdbCannotBeReachedIsReported() throws Exception {
		ConnectActivity a = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		int row = awaitRow(a, HOST);
		// The daemon is closed after the row is listed but before the press, so adb is unreachable
		// and the failed-install panel follows.
		adbd.close();
		button(tvList(a), row).performClick();
		panel(a, "自动安装失败,请手动安装");
	}
}
