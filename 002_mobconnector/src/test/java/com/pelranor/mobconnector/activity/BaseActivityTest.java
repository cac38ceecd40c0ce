package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.MainActivityTest.home;
import static com.pelranor.mobconnector.activity.MainActivityTest.opened;
import static com.pelranor.mobconnector.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.stubs.server.ContentServer;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection dialogs every screen shows, and the screens the TV's reports open, through the native and TV stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private ContentServer server;
	private TvStandIn tv;
	private MyJniManager m;

	@Before
	public void setUp() throws Exception {
		server = Phone.start();
		m = MyJniManager.getInstance();
		m.setNewInfoListener(null);
		m.setConnectListener(null);
		m.setGetNewGameListener(null);
		m.setmStartGameListener(null);
		m.setUseStateListener(null);
		tv = Phone.tv();
	}

	@After
	public void tearDown() {
		tv.stop();
		server.stop();
	}

	/**
	 * Reads a TextView's text inside the dialog, so the id must name a TextView in that dialog's
	 * layout.
	 */
	private static String says(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean shown(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aFailedConnectionOffersRetryWhichConnectsOnceTheTvIsBack() throws Exception {
		int port = tv.port();
		DeviceInfo2 d = Phone.find(port);
		MainActivity home = home();
		tv.stop();
		home.showInfoDialog(d);
		assertEquals("正在连接设备", says(home.infoDialog, R.id.title));
		assertFalse(shown(home.infoDialog, R.id.retry_conn));
		// The dialog stays open after the failure, changing its title and showing the retry and
		// home buttons that were hidden while connecting.
		Host.waitFor(() -> says(home.infoDialog, R.id.title).equals("连接失败"));
		assertTrue(home.infoDialog.isShowing());
		assertEquals("再试一次", says(home.infoDialog, R.id.retry_conn));
		assertTrue(shown(home.infoDialog, R.id.retry_conn) && shown(home.infoDialog, R.id.to_main));

		tv = new TvStandIn("127.0.0.2", port, Integer.getInteger("tv.discovery.port", 9988));
		tv.start();
		home.infoDialog.findViewById(R.id.retry_conn).performClick();
		assertEquals("正在连接设备", says(home.infoDialog, R.id.title));
		// The dialog closes only once the connection succeeds, and the home screen then shows the
		// TV's name.
		Host.waitFor(() -> !home.infoDialog.isShowing());
		assertTrue(m.isConnected());
		assertEquals("TvStandIn", text(home, R.id.tv_main_gear));
	}

	@Test
	public void aDroppedConnectionOffersReconnectOrHome() throws Exception {
		Phone.connect(tv);
		WebActivity screen = Robolectric.buildActivity(WebActivity.class).setup().get();
		tv.dropConnections(); // the link drops: the native side reports breakDev
		// The screen opens its progress dialog by itself when the drop is reported; nothing in the
		// test opens it.
		Host.waitFor(() -> screen.progressDialog.isShowing());
		assertEquals("连接断开", says(screen.progressDialog, R.id.title));
		assertEquals("再试一次", says(screen.progressDialog, R.id.retry_conn));
		assertEquals("回到主页", says(screen.progressDialog, R.id.to_main));

		screen.progressDialog.findViewById(R.id.retry_conn).performClick();
		Host.waitFor(() -> !screen.progressDialog.isShowing());
		assertTrue(m.isConnected());

		tv.dropConnections();
		Host.waitFor(() -> screen.progressDialog.isShowing());
		// The home button finishes the current screen and opens MainActivity instead of
		// reconnecting.
		screen.progressDialog.findViewById(R.id.to_main).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class, opened());
	}

	@Test
	public void aGameDeviceFoundOffersLaterOrStartWhichOpensItsPlayScreen() throws Exception {
		Phone.connect(tv);
		MainActivity home = home();
		// The connect dialog must give way to the game dialog when the game device is found.
		home.connectDialog.show(); // waiting for the game, as a game's page shows it

		tv.announceGameDevice("com.example.tv.kart");
		Host.waitFor(() -> home.gameDialog.isShowing());
		assertFalse(home.connectDialog.isShowing());
		assertEquals("发现游戏", says(home.gameDialog, R.id.title));
		assertEquals("com.example.tv.kart", says(home.gameDialog, R.id.detail)); // the game's name
		assertEquals("稍后", says(home.gameDialog, R.id.postpone));
		home.gameDialog.findViewById(R.id.postpone).performClick();
		// The pause spans several 200 ms announcements, and a game that is already known must not
		// reopen the dialog; idling the main looper runs anything those announcements posted.
		Thread.sleep(600); // the game announces itself again: a known game stays put
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.gameDialog.isShowing());
		assertNull(opened());

		// Announcing the game again counts as a new start and brings the dialog back, this time
		// with its start button.
		int port = tv.announceGameDevice("com.example.tv.kart"); // the game is started again
		Host.waitFor(() -> home.gameDialog.isShowing());
		assertEquals("开始游戏", says(home.gameDialog, R.id.konwnow));
		home.gameDialog.findViewById(R.id.konwnow).performClick();
		Host.waitFor(() -> !home.gameDialog.isShowing());
		// Start makes the announced device the current game and opens the mouse play screen with
		// the package and the sdk flag.
		assertEquals(port, m.getCurGame().getPort());
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayMouseActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("com.example.tv.kart", play.getStringExtra("pkg"));
		assertTrue(play.getBooleanExtra("sdk", false));
	}

	@Test
	public void theTvStartingAGameOpensThePlayScreenOfItsTypeOnce() throws Exception {
		DeviceInfo2 d = Phone.connect(tv);
		MainActivity home = home();
		Class<?>[] screens = { PlayMouseActivity.class, PlayRedWhiteActivity.class, PlayJieJiActivity.class, PlayPSPActivity.class };
		// Types 1 to 4 map in order to the four screens in the array: type 1 passes the TV
		// package, the others pass the game id, and type 2 also passes a game parameter of "1".
		for (int type = 1; type <= 4; type++) {
			m.sendGame(d.getIp(), d.getPort(), 1, "{\"game_id\":10" + type + ",\"apptype\":" + type + ",\"tv_pkgname\":\"com.example.tv.g" + type + "\"}");
			Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[type - 1].getName(), play.getComponent().getClassName());
			if (type == 1) {
				assertEquals("com.example.tv.g1", play.getStringExtra("pkg"));
			} else {
				assertEquals("10" + type, play.getStringExtra("gameid"));
			}
			if (type == 2) {
				assertEquals("1", play.getStringExtra("gameparam"));
			}
			if (type > 1) { // the play screen opened, the TV's next start of that game opens no second copy
				// Building the play screen from its own intent makes it the open screen, and that
				// is what must suppress a second copy.
				Robolectric.buildActivity(screens[type - 1].asSubclass(BaseActivity.class), play).setup();
				tv.clearEvents();
				m.sendGame(d.getIp(), d.getPort(), 1, "{\"game_id\":10" + type + ",\"apptype\":" + type + "}");
				// The test waits for the TV to log the start and then idles the looper, which
				// gives the app its chance to open a screen before the check that none opened.
				tv.awaitEvent("game start id=10" + type, 5000);
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idle();
				assertNull(opened());
			}
		}

		// the TV got a game to install: switching to the remote opens it
		home.loadingDialog.show();
		// With the loading dialog up, its connect action closes the dialog and opens
		// YaoKongActivity.
		home.loadingDialog.findViewById(R.id.action_connect).performClick();
		assertFalse(home.loadingDialog.isShowing());
		assertEquals(YaoKongActivity.class, opened());
	}

	@Test
	public void aUseStateReportOtherThanZeroOpensTheNoRootScreen() throws Exception {
		DeviceInfo2 d = Phone.connect(tv);
		home();
		m.checkUseState(d.getIp(), d.getPort());
		// A state of 0 is the default answer and must open nothing.
		tv.awaitEvent("use state query -> 0", 5000);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(opened());

		// Any other value, here 3, must open NoRoot.
		tv.setUseState(3);
		m.checkUseState(d.getIp(), d.getPort());
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(NoRoot.class, opened());
	}
}
