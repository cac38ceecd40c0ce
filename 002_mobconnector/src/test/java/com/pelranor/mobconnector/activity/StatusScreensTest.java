package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.RawTvs.forgetScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.view.LoadListView;
import com.pelranor.stubs.server.ContentServer;
import com.pelranor.stubs.tv.TvStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The no-device, no-Wi-Fi, Wi-Fi-lost, root check and root help screens, and the software lists. */
@RunWith(RobolectricTestRunner.class)
public class StatusScreensTest {
	private ContentServer server;
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		server = Phone.start();
	}

	@After
	public void tearDown() {
		// Only the root-check test creates a TV, so tv may still be null here.
		if (tv != null) {
			tv.stop();
		}
		server.stop();
		forgetScreens();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String next(Activity a) {
		// Takes the next intent the activity started, so each call consumes one intent. It throws
		// if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theNoDeviceScreenGoesHomeOrToTheConnectScreen() {
		// A fresh screen is built for each path, because the first two finish the activity they
		// run on.
		NoConDevActivity a = open(NoConDevActivity.class, null);
		a.findViewById(R.id.connectButton).performClick();
		assertEquals(ConnectActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());

		a = open(NoConDevActivity.class, null);
		a.findViewById(R.id.homeText).performClick();
		assertEquals(MainActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());

		a = open(NoConDevActivity.class, null);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back leads home as well. Finishing is not asserted on this path.
		assertEquals(MainActivity.class.getName(), next(a));
	}

	@Test
	public void theNoWifiScreenOpensTheSettingsAndGoesHomeWhenWifiComesBack() throws Exception {
		// Wi-Fi is turned off before the screen is built, so the screen starts in its no-Wi-Fi
		// state.
		Host.wifi(RuntimeEnvironment.getApplication(), false);
		NoWifiActivity a = open(NoWifiActivity.class, null);
		assertEquals("1.0", text(a, R.id.versionText));
		a.findViewById(R.id.settingsButton).performClick();
		assertEquals("android.settings.SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		a.onBackPressed();
		// Back does not leave the screen. It shows a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// A connectivity broadcast while Wi-Fi is still down must leave the screen open.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		RawTvs.idle();
		assertFalse(a.isFinishing());
		Host.wifi(RuntimeEnvironment.getApplication(), true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once Wi-Fi is up, the same broadcast must close the screen and start the home screen.
		Host.waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), next(a));
	}

	@Test
	public void theWifiLostMessageOpensTheWifiLostScreenWhoseBackCloses() throws Exception {
		NoConDevActivity any = open(NoConDevActivity.class, null);
		// Message 5 on a BreakHandler, here bound to an arbitrary open screen, starts WiFiBreak.
		// The next assertions check this.
		new BreakHandler(any).sendEmptyMessage(5);
		RawTvs.idle();
		Intent lost = shadowOf(any).getNextStartedActivity();
		assertEquals(WiFiBreak.class.getName(), lost.getComponent().getClassName());
		// The WiFiBreak screen is built from the very intent that was started, extras included.
		WiFiBreak a = open(WiFiBreak.class, lost);
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theRootCheckAsksTheTvAndShowsEachState() throws Exception {
		tv = Phone.tv();
		tv.setUseState(1);
		Phone.connect(tv);
		NoRoot a = open(NoRoot.class, new Intent().putExtra("isGame", false));
		Host.waitFor(() -> "USB未打开".equals(text(a, R.id.titleText)));
		assertEquals("已打开,再试一次", text(a, R.id.rootRequestButton));

		tv.setUseState(2);
		a.findViewById(R.id.rootRequestButton).performClick();
		// The progress view shows while the request is out and hides again when the answer comes.
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressView).getVisibility());
		Host.waitFor(() -> "插件未安装".equals(text(a, R.id.titleText)));
		assertEquals(View.GONE, a.findViewById(R.id.progressView).getVisibility());

		tv.setUseState(3);
		a.findViewById(R.id.rootRequestButton).performClick();
		Host.waitFor(() -> "请先获得权限".equals(text(a, R.id.titleText)));
		assertEquals("操作该功能需ROOT权限支持", text(a, R.id.messageText));
		// In this state the same button leads to the root help screen instead of asking again.
		a.findViewById(R.id.rootRequestButton).performClick();
		assertEquals(RootTeachActivity.class.getName(), next(a));
		RootTeachActivity help = open(RootTeachActivity.class, null);
		help.findViewById(R.id.root_tip_top_panel_btn_back).performClick();
		assertTrue(help.isFinishing());

		// State 0 makes the check pass. A new NoRoot screen then closes by itself and shows a
		// toast.
		tv.setUseState(0);
		NoRoot ok = open(NoRoot.class, new Intent().putExtra("isGame", false));
		Host.waitFor(() -> ok.isFinishing());
		assertEquals("获取到权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSoftwareListsSwitchByTabAndTheGestureButtonOpensTheGestureRemote() throws Exception {
		SynInsSoftActivity a = open(SynInsSoftActivity.class, null);
		// Only the first list's fragment exists at first. The second is added on the first tap on
		// its tab.
		assertEquals(1, a.getSupportFragmentManager().getFragments().size());
		// The tap goes through the activity's window at the tab's centre, so it hits whatever view
		// lies there.
		Touches.tap(a, a.findViewById(R.id.secondTab));
		Host.waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);
		List<Fragment> lists = a.getSupportFragmentManager().getFragments();
		Fragment first = lists.get(0), second = lists.get(1);
		assertTrue(first.isHidden());
		// The lists load asynchronously, so the test waits for more than one row instead of
		// checking at once.
		Host.waitFor(() -> ((LoadListView) second.getView().findViewById(R.id.content_load_listview)).getCount() > 1);
		Touches.tap(a, a.findViewById(R.id.firstTab));
		RawTvs.idle();
		assertFalse(first.isHidden());
		assertTrue(second.isHidden());
		assertTrue(((LoadListView) first.getView().findViewById(R.id.content_load_listview)).getCount() > 1);

		a.findViewById(R.id.gestureButtonLabel).performClick();
		assertEquals(GestureYaokongActivity.class.getName(), next(a));
		a.findViewById(R.id.synBackButton).performClick();
		assertTrue(a.isFinishing());
	}
}
