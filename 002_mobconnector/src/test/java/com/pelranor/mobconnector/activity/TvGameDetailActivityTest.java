package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Gallery;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The TV game detail, and its game-device dialog: it asks the TV and pushes the game to it. */
@RunWith(RobolectricTestRunner.class)
public class TvGameDetailActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
	}

	@Test
	public void theDetailShowsTheGameAndWhetherTheTvHasIt() throws Exception {
		Phone.connect(tv);
		GameInfo racer = game(phone.server, 103);
		TvGameDetailActivity detail = open(TvGameDetailActivity.class, racer);
		assertEquals("Arcade Racer", text(detail, R.id.game_detail_exhibit_name));
		assertEquals("一款小游戏。", text(detail, R.id.game_detail_package_desc));
		// The size label is the game's TV size followed by "B".
		assertEquals(racer.getTvSize() + "B", text(detail, R.id.game_detail_exhibit_size));
		assertEquals(2, ((Gallery) detail.findViewById(R.id.game_detail_screenshot_layout)).getAdapter().getCount());
		// The detail queries the TV for this game id. The label below only settles once the reply
		// has arrived.
		assertNotNull(tv.awaitEvent("installed query game 103", 5000));
		Host.waitFor(() -> "推送到电视安装".equals(text(detail, R.id.game_detail_bottom_push_btn)));

		tv.setInstalledGames("{\"game_id\":103,\"apptype\":3,\"tv_pkgname\":\"com.example.tv.racer\"}");
		TvGameDetailActivity again = open(TvGameDetailActivity.class, racer);
		Host.waitFor(() -> "立即启动游戏".equals(text(again, R.id.game_detail_bottom_push_btn)));
		assertTrue(again.isTvMode);
	}

	@Test
	public void pushSendsTheGameAndTheTvsStartOpensItsPlayScreen() throws Exception {
		Phone.connect(tv);
		// Indexed by app type minus one. For example, type 3 is game 103 and must open
		// PlayJieJiActivity.
		Class<?>[] screens = {PlayMouseActivity.class, PlayRedWhiteActivity.class, PlayJieJiActivity.class, PlayPSPActivity.class};
		for (int type = 1; type <= 4; type++) {
			GameInfo g = game(phone.server, 100 + type);
			TvGameDetailActivity detail = open(TvGameDetailActivity.class, g);
			tv.awaitEvent("installed query game " + g.getGameId(), 5000);
			// Clicking before the installed query is answered could see the wrong label, so the
			// test waits for the push prefix first.
			Host.waitFor(() -> text(detail, R.id.game_detail_bottom_push_btn).startsWith("推送"));
			click(detail, R.id.game_detail_bottom_push_btn);
			assertNotNull(tv.awaitEvent("install+start id=" + g.getGameId() + " apptype=" + type, 5000));
			final String want = screens[type - 1].getName();
			// started() consumes every intent it checks, so each pass of the loop starts clean.
			Host.waitFor(() -> started(want));
		}
	}

	@Test
	public void aTvWithoutRootRefusesMouseGames() throws Exception {
		tv.setRooted(0);
		MyJniManager.getInstance().clearList();
		Host.waitFor(() -> Phone.find(tv.port()) != null);
		Phone.connect(tv);
		TvGameDetailActivity detail = open(TvGameDetailActivity.class, game(phone.server, 101));
		// Game 101 has app type 1, which opens the mouse play screen in the test above. An
		// unrooted TV sends the user to NoRoot instead.
		click(detail, R.id.game_detail_bottom_push_btn);
		assertEquals(NoRoot.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aGameThatRunsAsItsOwnDeviceWaitsForItThenOffersIt() throws Exception {
		open(MainActivity.class, (Intent) null);
		// Game 105 is listed as already installed with app type 1, so the detail opens in TV mode.
		tv.setInstalledGames("{\"game_id\":105,\"apptype\":1,\"tv_pkgname\":\"com.example.tv.kart\"}");
		Phone.connect(tv);
		TvGameDetailActivity detail = open(TvGameDetailActivity.class, game(phone.server, 105));
		Host.waitFor(() -> detail.isTvMode);
		click(detail, R.id.game_detail_bottom_push_btn);
		// The connect dialog shows while the TV starts the game and the game comes up as a
		// separate device.
		assertTrue(detail.connectDialog.isShowing());
		assertNotNull(tv.awaitEvent("game start id=105", 5000)); // the TV starts it, and it comes up as its own device
		Host.waitFor(() -> detail.gameDialog.isShowing());
		assertTrue(!detail.connectDialog.isShowing());
		assertEquals(detail.gameDialog, ShadowDialog.getLatestDialog());
		assertNull(next()); // the TV's start reply opened no play screen
		// Confirming the game dialog makes the game current. Only then is the mouse play screen
		// started, with the sdk extra set.
		detail.gameDialog.findViewById(R.id.konwnow).performClick();
		Host.waitFor(() -> MyJniManager.getInstance().getCurGame() != null);
		assertEquals("com.example.tv.kart", MyJniManager.getInstance().getCurGame().getPackageName());
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent play = next();
		assertEquals(PlayMouseActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("sdk", false));
		// Exactly one play screen is started.
		assertNull(next());
	}

	@Test
	public void theDownloadButtonFollowsTheInstalledAppThenTheApkThenTheSavedState() throws Exception {
		Screens.freshDownloads();
		GameInfo g = game(phone.server, 101);
		// Saved status 3 gives the resume label.
		savedDownloads("{\"game_id\":101,\"status\":3,\"android_pkg_path\":\"" + g.getApkUrl() + "\"}");
		assertEquals("继续下载", text(open(TvGameDetailActivity.class, g), R.id.game_detail_bottom_download_btn));
		// With an apk file in the game's download folder, the label changes and the task status
		// becomes 6.
		FileUtils2.writeFile("PK", Constants.apkDir + "/101", "com.example.tv.starpilot.apk");
		assertEquals("安装到手机", text(open(TvGameDetailActivity.class, g), R.id.game_detail_bottom_download_btn));
		assertEquals(6, DownloadManager2.getInstance().getTaskStatus(g.getApkUrl()));
		PackageInfo app = new PackageInfo();
		app.packageName = g.getPackageName();
		// Once the package is installed on the phone, the label changes to play and the task
		// status becomes 8.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		assertEquals("在手机上玩", text(open(TvGameDetailActivity.class, g), R.id.game_detail_bottom_download_btn));
		assertEquals(8, DownloadManager2.getInstance().getTaskStatus(g.getApkUrl()));
		Host.newProcess();
	}

	@Test
	public void playOnThePhoneStartsNothingWhenTheInstalledGameHasNoLauncherActivity() throws Exception {
		Screens.freshDownloads();
		GameInfo g = game(phone.server, 101);
		// Status 6 is saved, and the package is installed without any launcher activity.
		savedDownloads("{\"game_id\":101,\"status\":6,\"android_pkg_path\":\"" + g.getApkUrl() + "\"}");
		PackageInfo app = new PackageInfo();
		app.packageName = g.getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		TvGameDetailActivity detail = open(TvGameDetailActivity.class, g);
		click(detail, R.id.game_detail_bottom_download_btn);
		assertEquals("在手机上玩", text(detail, R.id.game_detail_bottom_download_btn));
		// Clicking leaves the label unchanged and starts nothing.
		assertNull(next());
		Host.newProcess();
	}

	private static boolean started(String screen) {
		// Pops started intents until one matches. Those that don't match are dropped, and it
		// returns false once the queue is empty, so waitFor simply tries again.
		for (Intent i; (i = next()) != null; ) {
			if (i.getComponent().getClassName().equals(screen)) {
				return true;
			}
		}
		return false;
	}
}
