/*
 * Static helpers for the hall, detail and download tests. They start screens through Robolectric,
 * click and read views, drive lists as a user would, wait for pages and rows, and run a server
 * that always fails. They also reset or seed the download facade's saved tasks before starting it
 * as a new process would.
 */
package com.pelranor.mobconnector.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solratra.baselib.utils.HttpUtils;
import com.pelranor.launch.Host;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.JsonParser;
import com.pelranor.mobconnector.view.LoadListView;
import com.pelranor.stubs.server.ContentServer;
import com.pelranor.tvdownloader.download.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** What the tests of the halls, details and downloads do on the screens: open, tap, scroll, read. */
final class Screens {

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A null intent becomes an empty one; setup takes the screen to resumed and visible.
		return Robolectric.buildActivity(screen, intent == null ? new Intent() : intent).setup().get();
	}

	/** the screen with the extra the lists and search pass: the game under "gameobj" */
	static <T extends Activity> T open(Class<T> screen, GameInfo game) {
		return open(screen, new Intent().putExtra("gameobj", game));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** taps the row as the user does */
	static void tapRow(ListView list, int position) {
		// The position is passed as both the position and the id.
		list.performItemClick(list.getChildAt(0), position, position);
	}

	/** the user scrolled the list to its end and let go */
	static void scrollToEnd(LoadListView list) {
		// Reports the last row as visible (first 0, all count rows shown, count in total), then
		// the idle state that follows letting go.
		list.onScroll(list, 0, list.getCount(), list.getCount());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** the list of the hall's n-th page, once loaded */
	static LoadListView page(FragmentActivity hall, int n) throws Exception {
		// Pages count from 0, so page n exists once there are more than n fragments.
		Host.waitFor(() -> hall.getSupportFragmentManager().getFragments().size() > n);
		Fragment f = hall.getSupportFragmentManager().getFragments().get(n);
		return (LoadListView) f.getView().findViewById(R.id.content_load_listview);
	}

	/** rows of data (the footer aside) once at least n are there */
	static int awaitRows(ListView list, int n) throws Exception {
		// Footer views are left out, so only data rows are counted.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= n);
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** the text a row of the list shows in its view of that id */
	static String row(ListView list, int row, int id) {
		// Binds a new view for the row, so even rows off screen can be read.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** a server that answers every request with 500 */
	static HttpServer broken() throws Exception {
		// Port 0 makes the system pick a free port; callers read it from the server's address.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			// A length of -1 means the response has no body.
			x.sendResponseHeaders(500, -1);
			x.close();
		});
		s.start();
		return s;
	}

	/** a new process with no saved downloads, room on the SD card, the download facade started as at app start */
	static void freshDownloads() throws Exception {
		Host.newProcess();
		// Deleting the saved task list and the apk folder leaves nothing to restore.
		new File(Constants.dataDir, "conf.ini").delete();
		FileUtils.deleteFile(new File(Constants.apkDir));
		// Registering block counts for the card makes a free-space check find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		DownloadManager2.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/** as after a restart with these tasks saved by the last run (JSON objects as the facade writes them) */
	static void savedDownloads(String tasks) throws Exception {
		// The tasks are wrapped in a JSON array and written to conf.ini, where init finds them
		// after the new process starts.
		FileUtils2.writeFile("[" + tasks + "]", Constants.dataDir, "conf.ini");
		Host.newProcess();
		DownloadManager2.getInstance().init(RuntimeEnvironment.getApplication());
	}

	static Intent next() {
		// Takes the next started intent from the shadow's queue, so each call returns the one
		// after.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** a game as the content server answers it */
	static GameInfo game(ContentServer server, int id) {
		// The first game in the server's answer for that id.
		return (GameInfo) JsonParser.parseGameList(HttpUtils.get(server.baseUrl() + "/app/json/getgamebyids.jsp?ids=" + id)).get(0);
	}
}
