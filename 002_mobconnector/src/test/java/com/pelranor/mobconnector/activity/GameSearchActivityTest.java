/*
 * Runs searches in GameSearchActivity against the content server from Phone.Rule, started either
 * by the button or by a newline typed into the input. The status text, the result list and its
 * rows are read through the Screens helpers. The failure test points Host.proxy at a broken
 * HttpServer so that the search request fails.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A search for a name gets exactly the games whose names match. */
@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private GameSearchActivity search;

	@Before
	public void setUp() throws Exception {
		search = open(GameSearchActivity.class, (Intent) null);
	}

	@Test
	public void theButtonShowsLoadingThenTheMatchingGamesAndARowNeedsATv() throws Exception {
		// Before any search only the initial hint is visible.
		assertEquals(View.VISIBLE, search.initialHint.getVisibility());
		((EditText) search.findViewById(R.id.searchInput)).setText("star");
		click(search, R.id.searchButton);
		// The loading text and icon are checked right after the click, before any result arrives.
		assertEquals("正在为您搜索游戏", text(search, R.id.statusText));
		assertEquals(View.VISIBLE, search.loadingIcon.getVisibility());
		ListView results = search.findViewById(R.id.resultList);
		Host.waitFor(() -> results.getVisibility() == View.VISIBLE);
		// The status text is asserted exactly: with two results it reads "2 " with a space, while
		// the zero case below has "0" without one.
		assertEquals("共找到\"2 \"个相关游戏", text(search, R.id.statusText));
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Star Pilot", row(results, 0, R.id.app_item_name));
		assertEquals("Star Catcher", row(results, 1, R.id.app_item_name));
		// A row tap with no TV connected opens NoConDevActivity.
		tapRow(results, 1);
		assertEquals(NoConDevActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void enterSearchesTheTrimmedNameAndNoMatchShowsZero() throws Exception {
		EditText input = search.findViewById(R.id.searchInput);
		// The trailing newline starts the search by itself, and the input keeps only the trimmed
		// name.
		input.setText(" 象棋 \n");
		assertEquals("象棋", input.getText().toString());
		ListView results = search.findViewById(R.id.resultList);
		Host.waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals("中国象棋", row(results, 0, R.id.app_item_name));
		assertEquals(1, results.getAdapter().getCount());

		// No match shows noResultText and hides the list.
		input.setText("zzz\n");
		Host.waitFor(() -> search.noResultText.getVisibility() == View.VISIBLE);
		assertEquals("共找到\"0\"个相关游戏", text(search, R.id.statusText));
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void aFailedSearchSaysSo() throws Exception {
		HttpServer broken = broken();
		// The search request goes to the broken server's port, and the failure toast is the only
		// outcome asserted.
		Host.proxy(broken.getAddress().getPort());
		((EditText) search.findViewById(R.id.searchInput)).setText("star\n");
		Host.waitFor(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
		broken.stop(0);
	}
}
