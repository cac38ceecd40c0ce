/*
 * Opens the TV game hall against the content server from Phone.Rule. It checks that its paged
 * lists fill with the server's topics and categories, and that taps lead to the right screens.
 * page() gives the ListView of a tab, awaitRows waits for and returns its row count, and next()
 * reads the next started intent. A second test recreates the hall, as the system would, and
 * expects the lists to load again.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The TV game hall's tabs show the stand-in's topics and categories; rows open the detail. */
@RunWith(RobolectricTestRunner.class)
public class TvGameHallActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();

	@Test
	public void tabsShowTheTopicsAndCategoriesAndARowOpensTheDetail() throws Exception {
		// No TV is connected at first. This matters below, where a game row is tapped.
		TvGameHallActivity hall = open(TvGameHallActivity.class, (Intent) null);
		ListView recommended = page(hall, 0);
		assertEquals(5, awaitRows(recommended, 5));
		assertEquals("Star Pilot", name(recommended, 0));
		ListView hot = page(hall, 1);
		assertEquals(3, awaitRows(hot, 3));
		assertEquals("Arcade Racer", name(hot, 0));

		click(hall, R.id.tab_third);
		ListView categories = page(hall, 2);
		assertEquals(4, awaitRows(categories, 4));
		// Category row 1 opens ClassifyList with type 2 and that row's name. isphone defaults to
		// true here, so reading false proves it was set to false.
		tapRow(categories, 1);
		Intent classify = next();
		assertEquals(ClassifyList.class.getName(), classify.getComponent().getClassName());
		assertEquals(2, classify.getIntExtra("gametype", 0));
		assertEquals("赛车", classify.getStringExtra("typename"));
		assertEquals(false, classify.getBooleanExtra("isphone", true));

		// Without a connected TV, a game row leads to the no-device screen.
		tapRow(recommended, 1);
		assertEquals(NoConDevActivity.class.getName(), next().getComponent().getClassName());
		TvStandIn tv = phone.tv();
		Phone.connect(tv);
		// After connecting, the same row opens the detail with game 102, which is row 1 of the
		// recommended list.
		tapRow(recommended, 1);
		Intent detail = next();
		assertEquals(TvGameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, ((GameInfo) detail.getSerializableExtra("gameobj")).getGameId());

		click(hall, R.id.game_hall_my_game_button);
		assertEquals(MyGameActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aHallRecreatedByTheSystemShowsItsTopicsAgain() throws Exception {
		ActivityController<TvGameHallActivity> c = Robolectric.buildActivity(TvGameHallActivity.class).setup();
		// The recreated activity must reload its pages, not keep the empty lists of the old one.
		c.recreate();
		ListView recommended = page(c.get(), 0);
		assertEquals(5, awaitRows(recommended, 5));
		assertEquals("Star Pilot", name(recommended, 0));
	}

	/**
	 * Reads the name text of row n through the Screens row helper.
	 */
	private static String name(ListView list, int n) {
		return row(list, n, R.id.app_item_name);
	}
}
