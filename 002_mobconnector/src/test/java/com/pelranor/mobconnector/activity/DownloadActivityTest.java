/*
 * Checks DownloadActivity's expandable list, where group 0 holds rows with the install button and
 * group 1 the rows still to download. Tasks are written as saved state before the screen is
 * opened, as after a restart. setUp starts the ContentServer and resets downloads with
 * Screens.freshDownloads; tearDown stops the server and calls Host.newProcess, so the next test
 * sees none of this one's state. task() builds one saved task as JSON, and apk() a URL on the
 * server; row() and count() read the adapter directly.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.stubs.server.ContentServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download manager's two groups and their buttons, over the tasks saved before a restart. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private ContentServer server;
	private DownloadActivity screen;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		server = Phone.start();
		Screens.freshDownloads();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		Host.newProcess();
	}

	/** the tasks saved by the last run, as the facade reads them at start */
	private void restart(String tasks) throws Exception {
		savedDownloads(tasks);
		screen = open(DownloadActivity.class, (Intent) null);
		list = screen.findViewById(R.id.activity_download_manage_expandableListView);
	}

	private static String task(int id, int status, String url) {
		// Every task has progress 40 and size 1000, so a paused row shows "40%"; its name is "G"
		// plus the id and its package "p." plus the id, which the package-added broadcast later
		// matches.
		return "{\"game_id\":" + id + ",\"name\":\"G" + id + "\",\"status\":" + status + ",\"progress\":40,\"android_pkg_size\":1000,"
				+ "\"android_pkg_path\":\"" + url + "\",\"android_pkg_name\":\"p." + id + "\"}";
	}

	private String apk(String pkg) {
		return server.baseUrl() + "/files/apk/" + pkg + ".apk";
	}

	private TextView row(int group, int child, int id) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// No convertView is passed, so each call builds a new view from the adapter's current
		// state; a button got this way acts on the current task.
		return (TextView) a.getChildView(group, child, false, null, list).findViewById(id);
	}

	private int count(int group) {
		return list.getExpandableListAdapter().getChildrenCount(group);
	}

	@Test
	public void savedTasksComeBackInTheirGroupsAndContinueOrInstall() throws Exception {
		// An APK already present under apkDir/201 backs task 201, so its install button has a file
		// to open.
		FileUtils2.writeFile("PK", Constants.apkDir + "/201", "com.example.game.bubblepop.apk");
		// Task 201 is saved with status 6 and task 202 with status 2; the asserts expect one of
		// them in each group.
		restart(task(201, 6, apk("com.example.game.bubblepop")) + "," + task(202, 2, apk("com.example.game.candymatch")));
		assertEquals("待安装游戏", list.getExpandableListAdapter().getGroup(0));
		assertEquals(1, count(0));
		assertEquals(1, count(1));
		assertEquals("安装", row(0, 0, R.id.download_item_button).getText().toString());
		assertEquals("暂停中", row(1, 0, R.id.download_item_status).getText().toString());
		assertEquals("40%", row(1, 0, R.id.download_item_percent).getText().toString());

		row(0, 0, R.id.download_item_button).performClick();
		// Install starts a view intent on the file written above.
		assertEquals(Uri.fromFile(new File(Constants.apkDir + "/201/com.example.game.bubblepop.apk")), next().getData());
		TextView resume = row(1, 0, R.id.download_item_button);
		assertEquals("继续", resume.getText().toString());
		// Resuming downloads from the server; when it ends the row moves to group 0 as its second
		// row and group 1 empties.
		resume.performClick();
		Host.waitFor(() -> count(0) == 2);
		assertEquals(0, count(1));
		assertEquals("安装", row(0, 1, R.id.download_item_button).getText().toString());

		// A package-added broadcast for p.201 removes task 201, which leaves G202 as the first
		// row.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:p.201")));
		Host.waitFor(() -> count(0) == 1);
		assertEquals("G202", row(0, 0, R.id.download_item_name).getText().toString());
	}

	@Test
	public void aRunningDownloadPausesAndManagedRowsAreDeleted() throws Exception {
		// The socket listens on loopback at a free port but is never accepted from or answered, so
		// the download started below cannot finish and stays running for the pause.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			restart(task(203, 3, "http://127.0.0.1:" + silent.getLocalPort() + "/slow.apk"));
			row(1, 0, R.id.download_item_button).performClick();
			Host.waitFor(() -> "暂停".equals(row(1, 0, R.id.download_item_button).getText().toString()));
			row(1, 0, R.id.download_item_button).performClick();
			assertEquals("继续", row(1, 0, R.id.download_item_button).getText().toString());

			// The manager button switches the list into its editing mode; there the row button
			// deletes the task, which empties conf.ini and removes the task's directory.
			click(screen, R.id.activity_download_manage_mananger_btn);
			assertEquals("完成", text(screen, R.id.activity_download_manage_mananger_btn));
			row(1, 0, R.id.download_item_button).performClick();
			assertEquals(0, count(1));
			assertEquals("", FileUtils2.readFile(Constants.dataDir + "/conf.ini"));
			assertFalse(new File(Constants.apkDir + "/203").exists());
		}
	}

	@Test
	public void aPausedRowsButtonTextIsWhite() throws Exception {
		restart(task(204, 3, apk("com.example.game.candymatch")));
		assertEquals(Color.WHITE, row(1, 0, R.id.download_item_button).getCurrentTextColor());
	}

	@Test
	public void theButtonToThePhoneHallLeavesForIt() {
		screen = open(DownloadActivity.class, (Intent) null);
		click(screen, R.id.activity_donwload_manage_go_to_phone_app);
		assertEquals(PhoneGameHallActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
