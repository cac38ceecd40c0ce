/*
 * Drives the play-mouse screen for one game package against a connected TvStandIn and checks the
 * lines the TV logs for keys, touches, sensor readings and exits. setUp connects the TV, loads the
 * server's switches, resets the process and download facade, and wipes the game's icon folder and
 * the saved mode, voice and shake settings, so every test downloads afresh from default settings.
 * The play helpers return only once the loading dialog has closed. openPanel then shows the
 * settings panel and collects its game buttons, which most tests tap, touch or follow with Back
 * before reading the TV's event log.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.centre;
import static com.pelranor.mobconnector.activity.Touches.count;
import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.second;
import static com.pelranor.mobconnector.activity.Touches.tap;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.SettingsPrefs;
import com.pelranor.mobconnector.view.GameDownloadDialog;
import com.pelranor.mobconnector.view.HelpDialog;
import com.pelranor.mobconnector.view.JoystickView;
import com.pelranor.mobconnector.view.SerializableImageButton;
import com.pelranor.stubs.tv.TvStandIn;
import com.pelranor.tvdownloader.download.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import com.solratra.baselib.utils.HttpUtils;

/** The play-mouse screen of a touch-mouse game (Star Pilot, game 101) on the TV. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayMouseActivityTest {
	/**
	 * Package the screen is started with; the server answers it as game 101, whose button images
	 * are unpacked under iconDir/101.
	 */
	private static final String PKG = "com.example.tv.starpilot";
	private Application app;
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		tv = phone.tv();
		// The TV is connected before any screen starts, since every test reads its key, touch or
		// exit lines from this TV's log.
		Phone.connect(tv);
		// Loads the switches from the server's switch.jsp; the Back tests later parse other values
		// to change the exit behaviour.
		assertNotNull(SwitchInfo.parse(HttpUtils.get(phone.server.baseUrl() + "/json/switch.jsp")));
		// A fresh process state comes before init, so the download facade starts as it would at
		// app launch.
		Host.newProcess();
		DownloadManager2.getInstance().init(app);
		// Removing the icon folder makes each test download and unpack the button images again,
		// which the first test checks file by file.
		FileUtils.deleteFile(new File(Constants.iconDir, "101"));
		// Clearing the saved mode makes the mode test read only its own write; there an absent key
		// reads as the default true.
		app.getSharedPreferences("habitmode", Context.MODE_PRIVATE).edit().clear().commit();
		// Voice and shake start off, so the menu test's clicks must turn both on.
		SettingsPrefs.setVoice(app, false);
		SettingsPrefs.setShake(app, false);
	}

	@After
	public void tearDown() throws Exception {
		// Restarting after each test keeps this test's download facade state out of the next one.
		Host.newProcess();
		DownloadManager2.getInstance().init(app);
	}

	/** the screen as the game detail page starts it, once the game and its button images are loaded */
	private ActivityController<PlayMouseActivity> play() throws Exception {
		return play(new Intent(app, PlayMouseActivity.class).putExtra("pkg", PKG));
	}

	private static ActivityController<PlayMouseActivity> play(Intent i) throws Exception {
		// setup() takes the screen through create, start and resume; the game info request and the
		// image download then run in the background.
		final ActivityController<PlayMouseActivity> c = Robolectric.buildActivity(PlayMouseActivity.class, i).setup();
		// The loading dialog closing means the game info and button images arrived; the error-path
		// tests build the screen themselves because this wait would never end there.
		Host.waitFor(() -> !c.get().menuDialog.isShowing());
		return c;
	}

	/** the game's buttons, in key layout order, shown by the settings panel */
	private static List<View> openPanel(PlayMouseActivity a) {
		a.findViewById(R.id.mode_switch_third_part).performClick();
		// The panel click only posts the layout work; idling the main looper adds the buttons
		// before they are collected.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewGroup keys = (ViewGroup) a.findViewById(R.id.root_layout);
		List<View> buttons = new ArrayList<View>();
		// Child order is the key layout order; joysticks and other views are skipped, so indexes
		// 0, 1 and 2 are the three image buttons.
		for (int i = 0; i < keys.getChildCount(); i++) {
			if (keys.getChildAt(i) instanceof SerializableImageButton) {
				buttons.add(keys.getChildAt(i));
			}
		}
		return buttons;
	}

	@Test
	public void theGameInfoAndButtonImagesLoadThenTheLoadingDialogCloses() throws Exception {
		PlayMouseActivity a = play().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.mp_root_layout).getVisibility());
		assertEquals(101, a.game.getGameId());
		File dir = new File(Constants.iconDir, "101");
		// Each key's up and down images must be unpacked as separate files.
		for (String f : new String[] { "1_up.png", "1_down.png", "3_up.png", "3_down.png" }) {
			assertTrue(f, new File(dir, f).isFile());
		}
		// The downloaded archive is gone once it is unpacked.
		assertFalse(new File(dir, "btn_101.zip").exists());
		boolean asked = false;
		// Any request to gameinfo.jsp that carries this package as gamepkg counts; if none does,
		// the whole request list is printed.
		for (String r : phone.server.getRequests()) {
			asked |= r.contains("gameinfo.jsp") && r.contains("gamepkg=" + PKG);
		}
		assertTrue(phone.server.getRequests().toString(), asked);
	}

	@Test
	public void anSdCardTakenOutWhileTheButtonImagesDownloadShowsTheLoadingError() throws Exception {
		PlayMouseActivity a = Robolectric.buildActivity(PlayMouseActivity.class, new Intent(app, PlayMouseActivity.class).putExtra("pkg", PKG)).setup().get();
		// Running one main-looper task at a time, with short sleeps for the background threads,
		// stops as soon as cachePath is set, so the card goes missing mid-download and not before
		// the game info arrives.
		while (a.cachePath == null) { // the game info came and its button images are downloading
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The dialog stays open and its first text line turns to the loading error.
		Host.waitFor(() -> "网络出现异常".equals(((TextView) a.menuDialog.findViewById(R.id.loadsbing_tv1)).getText().toString()));
		assertTrue(a.menuDialog.isShowing());
	}

	@Test
	public void noSdCardForTheButtonImagesShowsTheLoadingError() throws Exception {
		// The card is gone before the screen starts, so a toast reports it and the dialog shows
		// the same loading error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PlayMouseActivity a = Robolectric.buildActivity(PlayMouseActivity.class, new Intent(app, PlayMouseActivity.class).putExtra("pkg", PKG)).setup().get();
		Host.waitFor(() -> "网络出现异常".equals(((TextView) a.menuDialog.findViewById(R.id.loadsbing_tv1)).getText().toString()));
		assertEquals("无SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void traditionalAndNewModesMoveTheCursorAndTheModeIsKept() throws Exception {
		ActivityController<PlayMouseActivity> c = play();
		PlayMouseActivity a = c.get();
		// Round 1 drags in the traditional mode and round 2 in the new mode; both must produce a
		// vertical mouse move.
		for (int round = 1; round <= 2; round++) {
			// A press, three 10-pixel steps down and a release at y=230 make a purely vertical
			// drag, hence dx=0.
			a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
			for (int i = 1; i <= 3; i++) {
				a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 200 + 10 * i));
			}
			a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 230));
			final int n = round;
			// The running count has to reach exactly the round number, so each drag must add
			// exactly one such line.
			Host.waitFor(() -> count(tv, "mouse move dx=0 dy=") == n);
			// the new (touchpad) mode
			a.findViewById(R.id.new_mode_tab).performClick();
			// The click posts the mode switch; idling runs it before the next drag.
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// back to the new mode, kept when the screen stops
		a.findViewById(R.id.new_mode_tab).performClick();
		// Pausing and stopping writes the mode, which is then read straight from the habitmode
		// preferences; false is what the new mode leaves there.
		c.pause().stop();
		assertFalse(app.getSharedPreferences("habitmode", Context.MODE_PRIVATE).getBoolean("mode", true));
	}

	@Test
	public void theSettingsPanelShowsTheGameButtonsEachSendingItsTargetKeyOrTouch() throws Exception {
		PlayMouseActivity a = play().get();
		List<View> buttons = openPanel(a);
		// This game's key layout has exactly three image buttons.
		assertEquals(3, buttons.size());
		// and the stick of its rockers, with the app's stick images
		ViewGroup keys = (ViewGroup) a.findViewById(R.id.root_layout);
		int sticks = 0;
		for (int i = 0; i < keys.getChildCount(); i++) {
			// Hidden sticks have zero layout width, so only the rocker's shown stick is counted.
			if (keys.getChildAt(i) instanceof JoystickView && keys.getChildAt(i).getLayoutParams().width > 0) {
				sticks++;
			}
		}
		assertEquals(1, sticks);
		tap(a, buttons.get(0));
		expect(tv, "key down 96", "key up 96");
		// a touch button is a finger at its TV place; a second finger elsewhere joins the list and leaves it
		float[] fire = centre(buttons.get(2));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, fire));
		// The second finger at 320,20 reaches the TV at x 960; only that prefix is checked, since
		// the y value is not compared.
		a.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), new int[] { 0, 1 }, fire[0], fire[1], 320, 20));
		a.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), new int[] { 0, 1 }, fire[0], fire[1], 320, 20));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new int[] { 0 }, fire));
		// While the second finger is down, every line carries both fingers, and the first finger
		// keeps its fixed place throughout.
		expect(tv, "touch mode=1 down count=1 0:(1700,900)", "touch mode=1 pointer_down(1) count=2 0:(1700,900) 1:(960,",
				"touch mode=1 pointer_up(1) count=2 0:(1700,900) 1:(960,", "touch mode=1 up count=1 0:(1700,900)");
	}

	@Test
	public void aCancelledTouchOnTheSettingsPanelReleasesTheHeldKey() throws Exception {
		PlayMouseActivity a = play().get();
		float[] c = centre(openPanel(a).get(0));
		// A cancel that takes the place of the up must still send key up, or the TV would keep 96
		// held.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, c[0], c[1]));
		expect(tv, "key down 96", "key up 96");
	}

	@Test
	public void theMultiTouchOverlaySendsEveryFingerDownScaledToTheTv() throws Exception {
		PlayMouseActivity a = play().get();
		openPanel(a);
		// Holding extra_text opens the overlay for as long as that finger stays down.
		float[] hold = centre(a.findViewById(R.id.extra_text));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, hold[0], hold[1]));
		assertTrue(a.touchOverlay.isShowing());
		// Dropping the events of the opening press leaves only what the overlay sends.
		tv.clearEvents();
		// Coordinates triple on the way to the TV: 320,180 becomes 960,540 and 160,90 becomes
		// 480,270.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 0 }, 320, 180));
		a.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), new int[] { 0, 1 }, 320, 180, 160, 90));
		a.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), new int[] { 0, 1 }, 320, 180, 160, 90));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 0 }, 320, 180));
		expect(tv, "touch mode=1 move count=1 0:(960,540)", "pointer_down(1) count=2 0:(960,540) 1:(480,270)",
				"pointer_up(1) count=2 0:(960,540) 1:(480,270)", "touch mode=1 move count=1 0:(960,540)");
		// Lifting the holding finger at its own spot closes the overlay.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, hold[0], hold[1]));
		assertFalse(a.touchOverlay.isShowing());
	}

	@Test
	public void gravityStreamsTheAccelerometerOrSaysThereIsNone() throws Exception {
		PlayMouseActivity without = play().get();
		openPanel(without);
		without.findViewById(R.id.mode_5).performClick();
		// With no accelerometer, choosing gravity only shows a toast.
		assertEquals("本机不支持重力", ShadowToast.getTextOfLatestToast());

		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the second screen starts, so that screen finds it.
		Shadows.shadowOf(sm).addSensor(accelerometer);
		PlayMouseActivity a = play().get();
		openPanel(a);
		// With the panel open the screen listens, and a reading of 1, 2 and 9.5 reaches the TV
		// with the accelerometer's type 1 and the same values.
		Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 9.5f }).build());
		expect(tv, "sensor type=1 x=1 y=2 z=9.5");
		a.findViewById(R.id.mode_5).performClick();
		// Clicking the gravity mode again stops the stream: the screen is no longer a registered
		// listener.
		assertFalse(Shadows.shadowOf(sm).hasListener(a));
	}

	@Test
	public void theMenuPopupTogglesSoundAndVibrationAndSetsTheTvVolume() throws Exception {
		PlayMouseActivity a = play().get();
		a.findViewById(R.id.menu_tab).performClick();
		assertTrue(a.menuPopup.isShowing());
		View menu = a.menuPopup.getContentView();
		menu.findViewById(R.id.sound_on_item).performClick();
		menu.findViewById(R.id.vibrate_on_item).performClick();
		assertTrue(SettingsPrefs.isVoice(a) && SettingsPrefs.isShake(a));
		menu.findViewById(R.id.volume_down_item).performClick();
		menu.findViewById(R.id.volume_up_item).performClick();
		// Volume down goes out as 25 and volume up as 24, Android's key codes for them, each as a
		// down and up pair.
		expect(tv, "key down 25", "key up 25", "key down 24", "key up 24");
		// Using the volume items also sets the volume flag.
		assertTrue(SettingsPrefs.isVolume(a));
	}

	@Test
	public void theOnScreenKeyboardSendsKeyCodes() throws Exception {
		PlayMouseActivity a = play().get();
		a.findViewById(R.id.help).performClick();
		// The help button opens the keyboard, which becomes the latest dialog.
		Dialog keyboard = ShadowDialog.getLatestDialog();
		assertTrue(keyboard instanceof HelpDialog && keyboard.isShowing());
		for (int id : new int[] { R.id.Q, R.id.shift, R.id.symbol, R.id.One, R.id.Left }) {
			keyboard.findViewById(id).performClick();
		}
		// Five clicks yield four down and up pairs in the log.
		expect(tv, "key down 45", "key up 45", "key down 115", "key up 115", "key down 55", "key up 55", "key down 21", "key up 21");
		keyboard.findViewById(R.id.close).performClick();
		assertFalse(keyboard.isShowing());
	}

	@Test
	public void theKeyboardsShiftedSymbolsHoldShiftWhileTheirKeyIsPressed() throws Exception {
		play().get().findViewById(R.id.help).performClick();
		Dialog keyboard = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.underline, R.id.symbol, R.id.Three, R.id.Four, R.id.Nine }) {
			keyboard.findViewById(id).performClick();
		}
		// Each shifted symbol's key is pressed and released inside a down and up of 59; the five
		// clicks give four such groups.
		expect(tv, "key down 59", "key down 69", "key up 69", "key up 59", "key down 59", "key down 8", "key up 8", "key up 59",
				"key down 59", "key down 69", "key up 69", "key up 59", "key down 59", "key down 74", "key up 74", "key up 59");
	}

	@Test
	public void backTwiceLeavesTheGameAndTheTvLeavingShowsTheToastAndTheDialog() throws Exception {
		PlayMouseActivity a = play().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only warns with a toast.
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second Back tells the TV to leave this package's game, with type 1.
		expect(tv, "game exit type=1 " + PKG);
		// The TV then reports that it left: the screen shows that toast and opens the download
		// dialog while staying open.
		Host.waitFor(() -> "电视已退出游戏,操作结束".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof GameDownloadDialog && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());

		// The parse result is dropped; the parse sets the exit switch the next screen reads, and
		// with 0 Back twice finishes that screen.
		SwitchInfo.parse("{\"exitgame_switch\":0}");
		PlayMouseActivity b = play().get();
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	@Test
	public void aGameConnectedOnItsOwnGetsTheInputAndBackTwiceClosesItsConnection() throws Exception {
		// The TV announces the game as a device of its own on a port, and the phone must discover
		// it before connecting.
		final int port = tv.announceGameDevice(PKG);
		Host.waitFor(() -> Phone.find(port) != null);
		final DeviceInfo2 game = Phone.find(port);
		// Connecting straight to the game's ip and port makes it the current game, which the
		// screen then sends to.
		MyJniManager.getInstance().connectServer(game.getIp(), port, 2);
		Host.waitFor(() -> MyJniManager.getInstance().getCurGame() == game);
		// as the app opens it when a game connects (PlayMouseRunnable)
		PlayMouseActivity a = play(new Intent(app, PlayMouseActivity.class).putExtra("pkg", PKG).putExtra("sdk", true)).get();
		tap(a, openPanel(a).get(1));
		// The second button's key goes over the game's own connection, logged with the package
		// prefix.
		expect(tv, "game " + PKG + ": key down 97", "game " + PKG + ": key up 97");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back twice closes the phone's connection to the game.
		expect(tv, "game " + PKG + ": phone disconnected");
		RawTvs.idle(); // left on purpose: no "连接断开" opens over the download dialog
		// Once the queued work has run, the download dialog is still the latest dialog and still
		// showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof GameDownloadDialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
