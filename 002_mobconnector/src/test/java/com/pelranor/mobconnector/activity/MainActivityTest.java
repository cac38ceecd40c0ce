/*
 * Exercises the home screen on a phone that can find and connect to a test TV: the status panel
 * and its action button, the tool tiles with their rights checks, the side menu, the exit dialog
 * and the launch report. MyJniManager and UpdateInfo are shared instances, so setUp clears their
 * listeners and update state before each test. That way no screen left from an earlier test
 * receives their callbacks. Helpers build a screen, read a label, take the last started screen,
 * advance the clock and draw a frame, drag the menu, and decrypt a statistics query.
 */
package com.pelranor.mobconnector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.view.ConnectingDialog;
import com.pelranor.mobconnector.view.ExitDialog;
import com.pelranor.mobconnector.view.SlideMenu;
import com.pelranor.stubs.tv.TvStandIn;

import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The home screen: TV-status panel, connecting from it, the tool tiles, the side menu, exit, launch statistics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();

	@Before
	public void setUp() throws Exception {
		MyJniManager m = MyJniManager.getInstance();
		m.setNewInfoListener(null);
		m.setConnectListener(null);
		m.setGetNewGameListener(null);
		UpdateInfo.getInstance().reset();
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the screen the app opened last, or null */
	static Class<?> opened() throws Exception {
		// Robolectric's getNextStartedActivity removes the intent it returns from the queue. Each
		// call therefore sees the next started screen, and a call with nothing started returns
		// null.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : Class.forName(i.getComponent().getClassName());
	}

	/** the display draws a frame after the time passed, as the screen does (scrolls run on draws) */
	static void frame(Activity a, long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap rejects a zero
		// width or height, so this only works after layout.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void thePanelSearchesCountsTvsShowsTheConnectedOneAndClearsAndOpensWifiLostWhenWifiDrops() throws Exception {
		MainActivity home = home();
		assertEquals("正在搜索设备", text(home, R.id.tv_main_gear));
		assertEquals("强力搜索", text(home, R.id.tv_main_gear_search_selector));

		TvStandIn tv = phone.tv();
		// Once the TV exists, the panel moves from searching to found, with a count of 1 and an
		// action that offers to connect.
		Host.waitFor(() -> text(home, R.id.tv_main_gear).equals("发现可连设备"));
		assertEquals("1", text(home, R.id.tv_device_num));
		assertEquals("开始连接", text(home, R.id.tv_main_gear_search_selector));

		Phone.connect(tv);
		Host.waitFor(() -> text(home, R.id.tv_main_gear).equals("TvStandIn"));
		assertEquals("更换设备", text(home, R.id.tv_main_gear_search_selector));
		assertEquals(View.GONE, home.findViewById(R.id.tv_device_num).getVisibility());
		assertEquals("1.0", text(home, R.id.my_version_name));

		tv.stop(); // the network goes away
		Host.wifi(RuntimeEnvironment.getApplication(), false);
		// The connectivity broadcast is sent by hand after wifi is turned off. The screen then
		// clears the TV list and current TV, returns to searching and opens WiFiBreak.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(() -> text(home, R.id.tv_main_gear).equals("正在搜索设备"));
		assertTrue(MyJniManager.getInstance().getTvInfos().isEmpty());
		assertNull(MyJniManager.getInstance().getCurInfo());
		assertEquals(WiFiBreak.class, opened());
	}

	@Test
	public void theGearActionOpensTheConnectScreenOrConnectsInPlaceToTheOneTv() throws Exception {
		TvStandIn tv = phone.tv();
		MainActivity home = home();
		// Right after launch, the action opens the connect screen rather than connecting.
		home.findViewById(R.id.tv_main_gear_search_selector).performClick();
		assertEquals(ConnectActivity.class, opened());

		// the TV was reported just as the user tapped "strong search" on the searching panel
		home.showSearching();
		// On the searching panel with one TV already known, the same action connects in place. A
		// connecting dialog shows until the panel carries the TV's name, and the current TV is the
		// one found on tv's port.
		home.findViewById(R.id.tv_main_gear_search_selector).performClick();
		ConnectingDialog connecting = (ConnectingDialog) ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		assertEquals("正在连接设备", ((TextView) connecting.findViewById(R.id.title)).getText().toString());
		Host.waitFor(() -> text(home, R.id.tv_main_gear).equals("TvStandIn"));
		assertFalse(connecting.isShowing());
		assertTrue(MyJniManager.getInstance().isConnected());
		assertEquals(Phone.find(tv.port()), MyJniManager.getInstance().getCurInfo());

		home.findViewById(R.id.tv_main_gear_search_selector).performClick();
		assertEquals(ConnectActivity.class, opened());
	}

	private static Class<?> tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return opened();
	}

	@Test
	public void toolTilesOpenTheirScreensOnlyWhenConnectedWithTheRightsTheyNeed() throws Exception {
		// The showgame switch chooses the zone tile: 0 gives download management and
		// DownloadActivity, and 1 gives the phone game hall. After the switch changes, the label
		// is checked on a newly built screen.
		SwitchInfo.parse("{\"tvu_showgame_switch\":0}");
		MainActivity home = home();
		assertEquals(TvGameHallActivity.class, tap(home, R.id.main_gamehall_layout));
		assertEquals(SynInsSoftActivity.class, tap(home, R.id.main_synergy_layout));
		assertEquals("下载管理专区", text(home, R.id.main_zone_text));
		assertEquals(DownloadActivity.class, tap(home, R.id.main_zone_layout));
		SwitchInfo.parse("{\"tvu_showgame_switch\":1}");
		MainActivity home2 = home();
		assertEquals("热门手游专区", text(home2, R.id.main_zone_text));
		assertEquals(PhoneGameHallActivity.class, tap(home2, R.id.main_zone_layout));

		// tools, rooted and unrooted are parallel arrays: index i of each names a tile and the
		// screen that tile should open.
		int[] tools = { R.id.gamegaming_layout, R.id.skymouse_layout, R.id.mouse_layout, R.id.keyboard_layout, R.id.speed_layout };
		// With no connection, every tool tile leads to NoConDevActivity.
		for (int id : tools) {
			assertEquals(NoConDevActivity.class, tap(home, id));
		}

		TvStandIn tv = phone.tv();
		Phone.connect(tv);
		Class<?>[] rooted = { YaoKongActivity.class, SkyMouseActivity.class, MouseActivity.class, KeyboardActivity.class, TvSpeedUpActivity.class };
		for (int i = 0; i < tools.length; i++) {
			assertEquals(rooted[i], tap(home, tools[i]));
		}

		// a TV without root: the game remote still opens on a TV that can simulate input (capa 1), speed-up needs no root
		MyJniManager.getInstance().getCurInfo().setRooted(0);
		// Without root, only the game remote and speed-up open their own screens; the mouse-type
		// tools go to NoRoot. NoRoot's intent must carry isGame false, and the default of true
		// makes a missing extra fail.
		Class<?>[] unrooted = { YaoKongActivity.class, NoRoot.class, NoRoot.class, NoRoot.class, TvSpeedUpActivity.class };
		for (int i = 0; i < tools.length; i++) {
			home.findViewById(tools[i]).performClick();
			// The intent is read directly rather than through opened() because its extras are
			// needed.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(unrooted[i].getName(), intent.getComponent().getClassName());
			if (unrooted[i] == NoRoot.class) {
				assertFalse(intent.getBooleanExtra("isGame", true));
			}
		}
		// Once capability is also 0, the game remote falls back to NoRoot as well.
		MyJniManager.getInstance().getCurInfo().setCapability(0);
		assertEquals(NoRoot.class, tap(home, R.id.gamegaming_layout));
	}

	@Test
	public void theSideMenuOpensClosesAndItsItemsWork() throws Exception {
		MainActivity home = home();
		SlideMenu menu = (SlideMenu) home.findViewById(R.id.slideMenu);
		assertEquals("Ver:1.0 For Android", text(home, R.id.acTipDetail));

		home.findViewById(R.id.main_top_height).performClick();
		frame(home, 1000);
		// Page 0 with a positive scroll is the open menu; page 1 at scroll 0 is the closed one.
		assertEquals(0, menu.getCurrentPage());
		assertTrue(menu.getScrollX() > 0);
		// Back while the menu is open only closes it, and no exit dialog is created.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame(home, 1000);
		assertEquals(1, menu.getCurrentPage());
		assertEquals(0, menu.getScrollX());
		assertNull(ShadowDialog.getLatestDialog());

		home.findViewById(R.id.main_top_height).performClick();
		frame(home, 1000);
		home.findViewById(R.id.main_top_height).performClick();
		frame(home, 1000);
		assertEquals(0, menu.getScrollX());

		// Help and contact each open their screen. Feedback is checked through the first log line
		// under the FeedbackAgent tag.
		assertEquals(HelpActivity.class, tap(home, R.id.help_layout_main));
		assertEquals(ContactActivity.class, tap(home, R.id.contact_layout));
		home.findViewById(R.id.feedback_layout).performClick();
		assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").get(0).msg.contains("feedback screen opened from MainActivity"));

		// the version check: the answer at start (this app is the newest) is held
		Host.waitFor(() -> UpdateInfo.getInstance().hasUpdate());
		home.findViewById(R.id.version_layout).performClick();
		assertEquals("亲爱的小伙伴,当前版本是最新的哦~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSlowDragOfTheSideMenuFollowsTheFingerBothWaysAndSnapsToTheNearerPage() {
		MainActivity home = home();
		SlideMenu menu = (SlideMenu) home.findViewById(R.id.slideMenu);
		// Child 1's width is the travel between the two pages. For a width of 480, a drag of 360
		// leaves scroll 360 and the frame snaps to 480. The drag back of 360 leaves 120, and the
		// next frame snaps to 0.
		int width = menu.getChildAt(1).getWidth();
		drag(menu, width * 3 / 4);
		assertEquals(width * 3 / 4, menu.getScrollX());
		frame(home, 1000);
		assertEquals(width, menu.getScrollX());
		drag(menu, -width * 3 / 4);
		assertEquals(width / 4, menu.getScrollX());
		frame(home, 1000);
		assertEquals(0, menu.getScrollX());
	}

	/** a finger moves dx to the left over the menu, 30 px each 200 ms, and lifts */
	private static void drag(View v, int dx) {
		// As an example, a dx of 360 gives 12 moves of 30 px, one every 200 ms, so the finger
		// travels at 150 px/s; a negative dx moves to the right. Integer division drops any
		// remainder, which the final up at x - dx still covers, so a dx under 30 sends no move at
		// all.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(Touches.touch(MotionEvent.ACTION_DOWN, x, y));
		for (int i = 1; i <= Math.abs(dx) / 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			v.dispatchTouchEvent(Touches.touch(MotionEvent.ACTION_MOVE, x - Math.signum(dx) * 30 * i, y));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		v.dispatchTouchEvent(Touches.touch(MotionEvent.ACTION_UP, x - dx, y));
	}

	@Test
	public void backOnTheHomePageAsksBeforeLeavingTheApp() {
		MainActivity home = home();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// bt1 closes the dialog and keeps the screen.
		exit.findViewById(R.id.exitapp_dialog_bt1).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The same dialog instance is shown again on the second Back.
		assertTrue(exit.isShowing());
		// bt2 finishes the screen and kills the app's process, which ShadowProcess records.
		exit.findViewById(R.id.exitapp_dialog_bt2).performClick();
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** the query a statistics call carries, decrypted as the stats server does */
	private static String report(String stat) throws Exception {
		// The key and data are the lowercase hex runs after key= and data=. If either is missing,
		// replaceAll returns the whole string unchanged and the hex parsing below fails.
		String key = stat.replaceAll(".*key=([0-9a-f]+).*", "$1");
		String data = stat.replaceAll(".*data=([0-9a-f]+).*", "$1");
		// Each two hex digits make one byte, so "a1ff" becomes the bytes 0xa1 and 0xff; an odd
		// length drops the last digit.
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key text's bytes are used as the AES key as is, so the key must be 16, 24 or 32
		// bytes long or init throws InvalidKeyException.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
		return new String(c.doFinal(bytes), "UTF-8");
	}

	@Test
	public void theFirstLaunchIsReportedAsAct1AndLaterOnesAsAct2() throws Exception {
		home();
		// Each launch makes exactly one /mobstat call. The first carries act=1 and the second,
		// from a new screen in the same test, carries act=2; both carry dldest=2.
		Host.waitFor(() -> phone.server.getStats().size() == 1);
		assertTrue(phone.server.getStats().get(0).startsWith("/mobstat?"));
		assertTrue(report(phone.server.getStats().get(0)).contains("&act=1&dldest=2&"));
		home();
		Host.waitFor(() -> phone.server.getStats().size() == 2);
		assertTrue(report(phone.server.getStats().get(1)).contains("&act=2&dldest=2&"));
	}
}
