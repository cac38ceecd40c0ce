package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.RawTvs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.stubs.server.ContentServer;
import com.pelranor.stubs.tv.TvStandIn;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The connect screen (jobs 1-3, 6, 7): its tabs, the TVs it lists and how, connecting and disconnecting a row, the games tab. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
	private ContentServer server;
	private final List<TvStandIn> tvs = new ArrayList<TvStandIn>();

	@Before
	public void setUp() throws Exception {
		server = Phone.start();
	}

	@After
	public void tearDown() {
		for (TvStandIn tv : tvs) {
			tv.stop();
		}
		server.stop();
		forgetScreens();
	}

	private TvStandIn tv() throws Exception {
		TvStandIn tv = Phone.tv();
		tvs.add(tv);
		return tv;
	}

	private static ConnectActivity open() {
		// setup() takes the activity through create, start and resume, so its views and fragments
		// exist when it is returned.
		return Robolectric.buildActivity(ConnectActivity.class).setup().get();
	}

	private static int colour(ConnectActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void theTabsSwitchByClickOrSwipeAndTheTopButtonsWork() throws Exception {
		ConnectActivity a = open();
		ViewPager pager = a.findViewById(R.id.activity_phone_connect_pane_viewpager);
		// The highlight colour of the selected tab label; the label of the tab not selected is
		// expected to be white.
		int on = Color.parseColor("#18b4ed");
		assertEquals(on, colour(a, R.id.activity_phone_connect_pane_tv));

		a.findViewById(R.id.activity_phone_connect_pane_phone).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		// currentPage must follow the pager whether the page was changed by the tab click or,
		// below, by the pager itself.
		assertEquals(1, a.currentPage);
		assertEquals(on, colour(a, R.id.activity_phone_connect_pane_phone));
		assertEquals(Color.WHITE, colour(a, R.id.activity_phone_connect_pane_tv));

		pager.setCurrentItem(0); // a swipe back to the TVs
		idle();
		assertEquals(0, a.currentPage);
		assertEquals(on, colour(a, R.id.activity_phone_connect_pane_tv));
		assertEquals(Color.WHITE, colour(a, R.id.activity_phone_connect_pane_phone));

		a.findViewById(R.id.activity_phone_connect_pane_help_btn).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.activity_phone_connect_pane_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void anAnnouncedTvIsListedAndItsConnectButtonConnectsIt() throws Exception {
		TvStandIn tv = tv();
		ConnectActivity a = open();
		ListView list = tvList(a);
		int row = awaitRow(a, "127.0.0.2");
		assertEquals("TvStandIn", ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_tv_name)).getText());
		assertEquals("连接", button(list, row).getText().toString());

		button(list, row).performClick();
		// The progress dialog is up at the click, before any result; the screen finishes only on
		// success, which the toast and the port of MyJniManager's current info then confirm.
		assertTrue(a.infoDialog.isShowing());
		assertEquals("正在连接设备", title(a.infoDialog));
		Host.waitFor(() -> a.isFinishing());
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(tv.port(), MyJniManager.getInstance().getCurInfo().getPort());
		assertTrue(MyJniManager.getInstance().isConnected());
	}

	@Test
	public void aRefusedConnectionShowsTheFailedDialogWhoseRetryConnects() throws Exception {
		TvStandIn tv = tv();
		ConnectActivity a = open();
		int row = awaitRow(a, "127.0.0.2");
		tv.stop();
		// a stopped stand-in's port may still take one connection
		Host.waitFor(() -> {
			try (Socket s = new Socket("127.0.0.2", tv.port())) {
				return false;
			} catch (IOException e) {
				return true;
			}
		});
		button(tvList(a), row).performClick();
		Host.waitFor(() -> "连接失败".equals(title(a.infoDialog)));
		assertTrue(a.infoDialog.isShowing());
		assertFalse(a.isFinishing());
		// A failed attempt leaves no current info and keeps the screen open, with the retry button
		// in its dialog.
		assertNull(MyJniManager.getInstance().getCurInfo());

		TvStandIn again = new TvStandIn("127.0.0.2", tv.port(), Integer.getInteger("tv.discovery.port", 9988));
		tvs.add(again);
		again.start();
		a.infoDialog.findViewById(R.id.retry_conn).performClick();
		Host.waitFor(() -> a.isFinishing());
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConnectedRowDisconnectsAndShowsConnectAgain() throws Exception {
		TvStandIn tv = tv();
		// Connected before the screen opens, so the row shows the disconnect label from the start.
		Phone.connect(tv);
		ConnectActivity a = open();
		ListView list = tvList(a);
		int row = awaitRow(a, "127.0.0.2");
		assertEquals("断开", button(list, row).getText().toString());

		button(list, row).performClick();
		// The label flips at the click itself, while the current info is cleared later, hence the
		// wait on the next line.
		assertEquals("连接", button(list, row).getText().toString());
		Host.waitFor(() -> MyJniManager.getInstance().getCurInfo() == null);
		assertFalse(MyJniManager.getInstance().isConnected());
		tv.awaitEvent("phone disconnected", 3000);
		idle();
		assertFalse(a.progressDialog.isShowing()); // closed on purpose: no "连接断开"
	}

	@Test
	public void theGamesTabListsTheTvsGamesWithTheirLogoAndARowOpensTheGameDialog() throws Exception {
		TvStandIn tv = tv();
		// The returned port identifies the game device; Phone.find must know it before the screen
		// opens, so the games tab has it to list.
		final int port = tv.announceGameDevice("com.example.tv.starpilot");
		Host.waitFor(() -> Phone.find(port) != null);
		ConnectActivity a = open();
		a.findViewById(R.id.activity_phone_connect_pane_phone).performClick();
		final ListView games = a.phoneFragment.getView().findViewById(R.id.search_result_list);
		Host.waitFor(() -> games.getAdapter().getCount() == 1 && Phone.find(port).getLogoUrl() != null);
		// The repeated announcements arrive during the sleep; the count still being 1 shows they
		// add no rows, and the TV tab keeps one device.
		Thread.sleep(500); // the TV goes on announcing the game
		idle();
		assertEquals(1, games.getAdapter().getCount());
		assertTrue(Phone.find(port).getLogoUrl().endsWith("/files/img/icon_red.png"));
		assertEquals(1, a.tvFragment.getDevices().size());

		games.getAdapter().getView(0, null, games).findViewById(R.id.item_game_action_button).performClick();
		assertTrue(a.gameDialog.isShowing());
	}
}
