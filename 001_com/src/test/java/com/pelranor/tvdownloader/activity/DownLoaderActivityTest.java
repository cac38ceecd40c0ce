/*
 * Robolectric tests of the downloader screen, from launch to either the installer or the start of
 * the client. Each test prepares the portal and the tvutemp folder, builds the activity, then
 * waits through Host.waitFor for the installer intent, the retry button or the screen finishing.
 * The checks cover the saved target.apk bytes, the requests the server saw, the labels shown, and
 * what is left on disk or in DownloadManager. Host.newProcess runs before and after every test.
 */
package com.pelranor.tvdownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.tvdownloader.Portal;
import com.pelranor.tvdownloader.R;
import com.solratra.baselib.download.DownloadManager;
import com.solratra.baselib.download.FileDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoaderActivityTest {
	private static final String DEFAULT_CLIENT = "http://files.example/client_beta.apk";
	private Portal portal;
	private File tvutemp;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		tvutemp = new File(Environment.getExternalStorageDirectory(), "tvutemp");
		// Reported as mounted so that storage checks in the code under test succeed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		if (portal != null) {
			portal.stop();
		}
		Host.newProcess();
	}

	private DownLoaderActivity start() {
		// setup runs create, start and resume, so anything done in those callbacks has already
		// happened when this returns.
		return Robolectric.buildActivity(DownLoaderActivity.class).setup().get();
	}

	private Intent awaitInstaller() throws Exception {
		// Started activities are taken one at a time until an ACTION_VIEW appears; any other
		// intents taken on the way are dropped.
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// One-element array so the lambda can hand the match out.
		final Intent[] found = new Intent[1];
		Host.waitFor(() -> {
			Intent i = app.getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		// The MIME type is the one FileUtils.installByNormal sets.
		assertEquals("application/vnd.android.package-archive", found[0].getType());
		return found[0];
	}

	private static String text(DownLoaderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadsTheClientThePortalNamesAndOpensTheInstaller() throws Exception {
		portal = Portal.start();
		DownLoaderActivity a = start();
		Intent installer = awaitInstaller();
		File apk = new File(tvutemp, "target.apk");
		// The client is saved as target.apk in tvutemp whatever its remote name, as the next test
		// confirms with another address.
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertArrayEquals(Portal.file("files/client_beta.apk"), Files.readAllBytes(apk.toPath()));
		assertEquals("100%", text(a, R.id.down_progress));
		assertEquals("点击安装", text(a, R.id.down_btn_fail));
		// Both the portal query and the client file must have been requested.
		assertTrue(portal.server.getRequests().toString().contains("download.jsp?mac="));
		assertTrue(portal.server.getRequests().contains("GET " + DEFAULT_CLIENT)); // the address the screen starts with
	}

	@Test
	public void anotherAddressFromThePortalGivesThatFile() throws Exception {
		portal = Portal.startNaming("/files/client_alt.apk");
		start();
		awaitInstaller();
		byte[] alt = Portal.file("files/client_alt.apk");
		// Guards against identical fixtures, which would let the test pass without the alternative
		// address being used.
		assertFalse(Arrays.equals(alt, Portal.file("files/client_beta.apk")));
		assertArrayEquals(alt, Files.readAllBytes(new File(tvutemp, "target.apk").toPath()));
	}

	@Test
	public void portalDownShowsRetryAndRetryingAfterItIsUpCompletes() throws Exception {
		// down leaves the proxy on a dead port, so the first portal request fails.
		int port = Portal.down();
		final DownLoaderActivity a = start();
		final View retry = a.findViewById(R.id.down_btn_fail);
		Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("下载异常，请重新下载", text(a, R.id.down_tv1));

		// The server restarts on the same port so the proxy setting still reaches it; the retry
		// button hides as soon as it is clicked, before any network result arrives.
		portal = Portal.restart(port);
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		awaitInstaller();
		assertTrue(new File(tvutemp, "target.apk").exists());
	}

	@Test
	public void anApkAlreadyDownloadedIsInstalledAtOnce() throws Exception {
		// No portal runs in this test, so the installer can only come from the empty target.apk
		// already present; it starts during setup, so no waiting is needed.
		tvutemp.mkdirs();
		File apk = new File(tvutemp, "target.apk");
		new FileOutputStream(apk).close();
		DownLoaderActivity a = start();
		Intent installer = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("100%", text(a, R.id.down_progress));
	}

	@Test
	public void aPartDownloadTheManagerKnowsIsContinued() throws Exception {
		portal = Portal.start();
		byte[] whole = Portal.file("files/client_beta.apk");
		tvutemp.mkdirs();
		File part = new File(tvutemp, "target.apk.download");
		try (FileOutputStream out = new FileOutputStream(part)) {
			out.write(whole, 0, whole.length / 2);
		}
		// a failed download of the default address, recorded before the restart
		new FileDataManager(RuntimeEnvironment.getApplication()).insert(DEFAULT_CLIENT,
				new File(tvutemp, "target.apk").getAbsolutePath(), 3);
		// startManage loads the stored row as a paused task, status 3 being the status a failed
		// task is stored with; the screen then continues that task from the half file instead of
		// asking the portal again, as the last assertion shows.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication()).startManage();
		assertTrue(DownloadManager.getInstance(null).isInPauseTask(DEFAULT_CLIENT));

		start();
		awaitInstaller();
		assertArrayEquals(whole, Files.readAllBytes(new File(tvutemp, "target.apk").toPath()));
		assertTrue(portal.server.getRequests().toString().contains("client_beta.apk"));
		assertFalse(portal.server.getRequests().toString().contains("download.jsp"));
	}

	@Test
	public void anythingElseIsClearedAndDownloadedAgain() throws Exception {
		portal = Portal.start();
		tvutemp.mkdirs();
		// A part file with no stored task is deleted, and the download starts from zero.
		File stray = new File(tvutemp, "target.apk.download");
		new FileOutputStream(stray).close();
		start();
		awaitInstaller();
		assertFalse(stray.exists());
		assertArrayEquals(Portal.file("files/client_beta.apk"),
				Files.readAllBytes(new File(tvutemp, "target.apk").toPath()));
	}

	@Test
	public void theInstalledClientIsLaunchedAndTheScreenFinishes() throws Exception {
		portal = Portal.start();
		// The controller is kept because the activity is read again after it finishes.
		ActivityController<DownLoaderActivity> c = Robolectric.buildActivity(DownLoaderActivity.class).setup();
		awaitInstaller();
		PackageInfo client = new PackageInfo();
		client.packageName = "com.pelranor.tvconnector";
		// Installing the package and a launcher resolve entry, then broadcasting PACKAGE_ADDED, is
		// what makes the screen start the client; the test expects the screen to finish, the
		// launcher activity to start and tvutemp to be removed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.pelranor.tvconnector");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				launcher, launcherInfo());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.pelranor.tvconnector")));
		Host.waitFor(() -> c.get().isFinishing());
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.pelranor.tvconnector.Hall", started.getComponent().getClassName());
		assertFalse(tvutemp.exists());
	}

	@Test
	public void anInstalledClientIsLaunchedAndNothingIsClearedOrDownloaded() throws Exception {
		PackageInfo client = new PackageInfo();
		client.packageName = "com.pelranor.tvconnector";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setPackage("com.pelranor.tvconnector"), launcherInfo());
		// The part file must survive and no task be created, showing that nothing is cleared or
		// downloaded when the client is already installed.
		tvutemp.mkdirs();
		File part = new File(tvutemp, "target.apk.download");
		new FileOutputStream(part).close();
		DownLoaderActivity a = start();
		assertEquals("com.pelranor.tvconnector.Hall", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(part.exists());
		assertEquals(0, DownloadManager.getInstance(null).getTotalTaskCount());
	}

	/**
	 * Resolve entry naming the client's launcher activity, so that a launcher intent for the
	 * package resolves under the shadow package manager.
	 */
	private static android.content.pm.ResolveInfo launcherInfo() {
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "com.pelranor.tvconnector";
		ri.activityInfo.name = "com.pelranor.tvconnector.Hall";
		return ri;
	}
}
