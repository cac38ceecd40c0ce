package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.view.LoadListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A category's games page by page, the error panel's refresh, a row to the detail. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyListTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private HttpServer broken;

	@Before
	public void setUp() throws Exception {
		// A new broken server is started for every test, and tearDown stops it with no delay.
		broken = broken();
	}

	@After
	public void tearDown() {
		broken.stop(0);
	}

	/** as the categories tab of the phone hall opens it */
	private ClassifyList open(int type, String name, boolean phone) {
		return Screens.open(ClassifyList.class, new Intent().putExtra("gametype", type).putExtra("typename", name).putExtra("isphone", phone));
	}

	@Test
	public void aCategoryPagesItsGamesAndARowOpensTheDetail() throws Exception {
		ClassifyList list = open(3, "休闲", true);
		assertEquals("休闲", text(list, R.id.activity_phone_classify_list_center_tv));
		LoadListView games = list.findViewById(R.id.activity_phone_classify_list_list);
		// The first page gives 20 rows and the second gives only one, so 21 rows make up the whole
		// category.
		assertEquals(20, awaitRows(games, 20));
		scrollToEnd(games);
		assertEquals(21, awaitRows(games, 21));
		Host.waitFor(() -> !list.loading);
		// A second scroll after the short page must not fetch a third page: the row count stays at
		// 21 and no request with pageid=3 is recorded.
		scrollToEnd(games);
		Host.waitFor(() -> !games.isLoading());
		assertEquals(21, awaitRows(games, 21));
		assertEquals(0, count("pageid=3"));

		tapRow(games, 20);
		Intent detail = next();
		assertEquals(PhoneGameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(221, ((GameInfo) detail.getSerializableExtra("gameobj")).getGameId());
	}

	@Test
	public void tvCategoriesListTvGamesAndATapOnTheirRowsButNotTheFooterLeaves() throws Exception {
		LoadListView games = open(2, null, false).findViewById(R.id.activity_phone_classify_list_list);
		assertEquals(2, awaitRows(games, 2));
		// Exactly one request flagged isPhone=0 shows that the TV listing was fetched once.
		assertEquals(1, count("isPhone=0"));
		tapRow(games, 0);
		// No TV is connected in this test, so a TV game row leads to NoConDevActivity.
		assertEquals(NoConDevActivity.class.getName(), next().getComponent().getClassName());
		// a tap on the footer below the rows is no row
		Host.waitFor(() -> games.getChildCount() == 3);
		touch(games, games.getChildAt(2).getTop() + 2);
		assertNull(next());
	}

	@Test
	public void aFailedLoadShowsRefreshAndAFailedLoadMoreLetsTheNextScrollTryAgain() throws Exception {
		Host.proxy(broken.getAddress().getPort());
		ClassifyList list = open(3, "休闲", true);
		View errorPanel = list.findViewById(R.id.activity_phone_classify_list_inner_relativelayout);
		// Loads through the broken server fail, which brings up the error panel.
		Host.waitFor(() -> errorPanel.getVisibility() == View.VISIBLE);
		// Switching back before the refresh tap lets the retry succeed and hides the panel.
		Host.proxy(phone.server.getPort());
		click(list, R.id.activity_phone_classify_list_refresh);
		LoadListView games = list.findViewById(R.id.activity_phone_classify_list_list);
		assertEquals(20, awaitRows(games, 20));
		assertEquals(View.GONE, errorPanel.getVisibility());

		Host.proxy(broken.getAddress().getPort());
		scrollToEnd(games);
		// The failed load-more must clear the loading flag, or the next scroll would not try
		// again.
		Host.waitFor(() -> !games.isLoading());
		Host.proxy(phone.server.getPort());
		scrollToEnd(games);
		assertEquals(21, awaitRows(games, 21));
	}

	/**
	 * Sends a down event and an up event 50 ms later at x=5 and the given y, then idles the main
	 * looper so the click handler runs.
	 */
	private static void touch(View v, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the recorded gamelist.jsp requests whose text contains the given part.
	 */
	private int count(String part) {
		int n = 0;
		for (String r : phone.server.getRequests()) {
			n += r.contains("gamelist.jsp") && r.contains(part) ? 1 : 0;
		}
		return n;
	}
}
