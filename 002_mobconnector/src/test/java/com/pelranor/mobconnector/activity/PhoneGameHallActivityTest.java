/*
 * Tests the phone game hall's tabs, plus the paging and failure rules of its content lists,
 * against the phone rule's server. Lists fill asynchronously, so row counts are read through
 * awaitRows. Host.proxy points the app at either that server or a broken one, which tearDown
 * stops. count() tallies the topic.jsp requests the server has seen that contain a given part.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.view.LoadListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phone game hall and the content lists' rules: paging by scrolling, a failed load. */
@RunWith(RobolectricTestRunner.class)
public class PhoneGameHallActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private HttpServer broken;

	@After
	public void tearDown() {
		if (broken != null) {
			broken.stop(0);
		}
	}

	@Test
	public void tabsShowThePhoneTopicsAndCategoriesAndLeadToDetailAndDownloads() throws Exception {
		PhoneGameHallActivity hall = open(PhoneGameHallActivity.class, (Intent) null);
		ListView newest = page(hall, 0);
		assertEquals(20, awaitRows(newest, 20));
		assertEquals("Bubble Pop", row(newest, 0, R.id.app_item_name));
		assertEquals(5, awaitRows(page(hall, 1), 5));
		click(hall, R.id.button_thirdtab);
		ListView categories = page(hall, 2);
		// Category row 2 opens the classify screen with gametype 3 and the phone flag set.
		assertEquals(4, awaitRows(categories, 4));
		tapRow(categories, 2);
		Intent classify = next();
		assertEquals(3, classify.getIntExtra("gametype", 0));
		assertTrue(classify.getBooleanExtra("isphone", false));

		// Newest row 3 opens the phone detail for game 204, and the download link opens
		// DownloadActivity.
		tapRow(newest, 3);
		Intent detail = next();
		assertEquals(PhoneGameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(204, ((GameInfo) detail.getSerializableExtra("gameobj")).getGameId());
		click(hall, R.id.text_download);
		assertEquals(DownloadActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAShortOne() throws Exception {
		LoadListView newest = page(open(PhoneGameHallActivity.class, (Intent) null), 0);
		awaitRows(newest, 20);
		// The first page has 20 rows. Scrolling to the end fetches page 2, whose 4 rows bring the
		// total to 24. That shorter page ends the paging, so the second scroll sends no pageid=3
		// request.
		scrollToEnd(newest);
		assertEquals(24, awaitRows(newest, 24));
		Host.waitFor(() -> !newest.isLoading());
		scrollToEnd(newest);
		Host.waitFor(() -> !newest.isLoading());
		assertEquals(1, count("pageid=2"));
		assertEquals(0, count("pageid=3"));
		assertEquals(24, awaitRows(newest, 24));
	}

	@Test
	public void aFailedLoadShowsTheErrorAndRetryLoadsTheList() throws Exception {
		broken = broken();
		Host.proxy(broken.getAddress().getPort());
		PhoneGameHallActivity hall = open(PhoneGameHallActivity.class, (Intent) null);
		View list = page(hall, 0);
		View pane = (View) list.getParent();
		// While the load fails, the pane shows the retry control and the failure text and hides
		// the list.
		Host.waitFor(() -> pane.findViewById(R.id.network_error_retry).getVisibility() == View.VISIBLE);
		assertEquals("抱歉,内容载入失败", ((TextView) pane.findViewById(R.id.loading_text)).getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		// After pointing back at the working server, retry loads the 20 rows and shows the list
		// again.
		Host.proxy(phone.server.getPort());
		pane.findViewById(R.id.network_error_retry).performClick();
		assertEquals(20, awaitRows((ListView) list, 20));
		assertEquals(View.VISIBLE, list.getVisibility());

		// A failed next page only raises a toast, and the 20 rows already loaded stay.
		Host.proxy(broken.getAddress().getPort());
		scrollToEnd((LoadListView) list);
		Host.waitFor(() -> "加载失败...".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(20, awaitRows((ListView) list, 20));
	}

	private int count(String part) {
		int n = 0;
		for (String r : phone.server.getRequests()) {
			n += r.contains("topic.jsp") && r.contains(part) ? 1 : 0;
		}
		return n;
	}
}
