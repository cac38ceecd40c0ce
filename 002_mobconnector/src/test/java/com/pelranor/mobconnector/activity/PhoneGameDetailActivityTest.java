/*
 * Drives the phone game detail screen through its single button against a content server started
 * for each test. The tests cover download, progress, install and launch, a failed download that is
 * resumed, and a screen closed during its download. setUp clears earlier downloads through
 * Screens.freshDownloads. tearDown stops the server and calls Host.newProcess.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The phone game detail's one button downloads, shows progress, continues, installs and launches. */
@RunWith(RobolectricTestRunner.class)
public class PhoneGameDetailActivityTest {
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = Phone.start();
		Screens.freshDownloads();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		Host.newProcess();
	}

	@Test
	public void downloadInstallAndLaunchAsTheStatesSay() throws Exception {
		GameInfo bubble = game(server, 201);
		PhoneGameDetailActivity detail = open(PhoneGameDetailActivity.class, bubble);
		assertEquals("Bubble Pop", text(detail, R.id.text_name));
		assertEquals("轻点屏幕就能玩的小游戏。", text(detail, R.id.text_introduction));
		assertEquals("下载到手机随身玩", text(detail, R.id.button_download));
		click(detail, R.id.button_download);
		// Right after the tap, the button reads 0% downloaded. Once it offers to install, the
		// manager reports status 6 for the apk URL and a VIEW intent for the apk file has been
		// started.
		assertEquals("游戏正在下载 完成:0%", text(detail, R.id.button_download));
		Host.waitFor(() -> "游戏已下载,点击一键安装".equals(text(detail, R.id.button_download)));
		assertEquals(6, DownloadManager2.getInstance().getTaskStatus(bubble.getApkUrl()));
		Intent installer = next();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("com.example.game.bubblepop.apk", installer.getData().getLastPathSegment());
		// Tapping again sends the install intent a second time with the same data.
		click(detail, R.id.button_download);
		assertEquals(installer.getData(), next().getData());

		Application app = RuntimeEnvironment.getApplication();
		ComponentName main = new ComponentName("com.example.game.bubblepop", "com.example.game.bubblepop.Main");
		// Registering a launcher activity for the package and broadcasting PACKAGE_ADDED turns the
		// button into a launch button, which starts that activity.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main,
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game.bubblepop")));
		Host.waitFor(() -> "游戏已安装,点击一键启动".equals(text(detail, R.id.button_download)));
		click(detail, R.id.button_download);
		assertEquals(main, next().getComponent());
	}

	@Test
	public void aFailedDownloadOffersToContinueAndContinuingFinishesIt() throws Exception {
		PhoneGameDetailActivity detail = open(PhoneGameDetailActivity.class, game(server, 202));
		// The port is kept so the server can be restarted at the same address after being stopped.
		int port = server.getPort();
		server.stop();
		click(detail, R.id.button_download);
		// With the server down, the download fails and the button offers to continue.
		Host.waitFor(() -> "继续下载".equals(text(detail, R.id.button_download)));
		server = Host.start(port);
		click(detail, R.id.button_download);
		Host.waitFor(() -> "游戏已下载,点击一键安装".equals(text(detail, R.id.button_download)));
	}

	@Test
	public void aDetailClosedDuringItsDownloadIsNotCalledBack() throws Exception {
		GameInfo bubble = game(server, 201);
		ActivityController<PhoneGameDetailActivity> c = Robolectric.buildActivity(PhoneGameDetailActivity.class,
				new Intent().putExtra("gameobj", bubble)).setup();
		click(c.get(), R.id.button_download);
		click(c.get(), R.id.text_back);
		// The screen is paused, stopped and destroyed while downloading. After the manager reports
		// status 6, the destroyed screen's button still shows 0%, so it received no further
		// updates.
		c.pause().stop().destroy();
		Host.waitFor(() -> DownloadManager2.getInstance().getTaskStatus(bubble.getApkUrl()) == 6);
		assertEquals("游戏正在下载 完成:0%", text(c.get(), R.id.button_download));
	}
}
