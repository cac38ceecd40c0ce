/*
 * Checks the screen that lists the connected TV's installed games. Without a TV it hands off to
 * the no-device screen and finishes. With a TV it asks the TV for its games and shows one tab's
 * games at a time. A row opens the game's detail, and the hall button opens the TV game hall. The
 * TV is created in setUp, but only the tests that need a connection connect to it.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My games asks the connected TV for its games and shows them by tab. */
@RunWith(RobolectricTestRunner.class)
public class MyGameActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
	}

	@Test
	public void withoutATvItSendsToTheNoDeviceScreen() {
		MyGameActivity my = open(MyGameActivity.class, (Intent) null);
		assertEquals(NoConDevActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(my.isFinishing());
	}

	@Test
	public void theTvsGamesAreShownByTabAndARowOpensTheDetail() throws Exception {
		// There are four games and each tab is expected to show one of them. The default tab shows
		// the first; the newest, top and free tabs each show one of the others.
		tv.setInstalledGames(installed(101, "Star Pilot"), installed(102, "Brawler Bros"), installed(103, "Arcade Racer"),
				installed(104, "Pocket Quest"));
		Phone.connect(tv);
		MyGameActivity my = open(MyGameActivity.class, (Intent) null);
		ListView games = my.findViewById(R.id.gameList);
		Host.waitFor(() -> games.getVisibility() == View.VISIBLE);
		assertEquals(1, games.getAdapter().getCount());
		assertEquals("Star Pilot", row(games, 0, R.id.app_item_name));
		click(my, R.id.h_rbtn_newstgame);
		assertEquals("Brawler Bros", row(games, 0, R.id.app_item_name));
		click(my, R.id.h_rbtn_topgame);
		assertEquals("Arcade Racer", row(games, 0, R.id.app_item_name));
		click(my, R.id.h_rbtn_freegame);
		assertEquals("Pocket Quest", row(games, 0, R.id.app_item_name));
		assertEquals(1, games.getAdapter().getCount());

		// The tapped row is on the free tab, so the detail carries game 104.
		tapRow(games, 0);
		Intent detail = next();
		assertEquals(TvGameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(104, ((GameInfo) detail.getSerializableExtra("gameobj")).getGameId());
		click(my, R.id.hallButton);
		assertEquals(TvGameHallActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(my.isFinishing());
	}

	@Test
	public void aTvWithoutGamesShowsTheEmptyState() throws Exception {
		Phone.connect(tv);
		MyGameActivity my = open(MyGameActivity.class, (Intent) null);
		// With no games, the loading view stays up and the error view stays hidden.
		Host.waitFor(() -> my.loadingView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, my.errorView.getVisibility());
	}

	private static String installed(int id, String name) {
		// Builds one installed-game JSON entry of apptype 1. The name is inserted unescaped, so it
		// must not contain a quote or a backslash.
		return "{\"game_id\":" + id + ",\"apptype\":1,\"name\":\"" + name + "\"}";
	}
}
