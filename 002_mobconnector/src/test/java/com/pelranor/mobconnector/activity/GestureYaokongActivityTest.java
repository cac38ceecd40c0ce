/*
 * Tests GestureYaokongActivity against the switch answer that SwitchInfo takes from the content
 * server's /json/switch.jsp. setUp resets the process state, reinitialises DownloadManager2 and
 * deletes adDir so that no earlier APK is found; it also clears started activities and loads the
 * switches. tearDown repeats the reset and stops any second server. The install button downloads
 * the remote APK into adDir and starts an ACTION_VIEW intent on it. A file already there is
 * installed without a request, an empty address gives a toast, and with tvu_showremote_switch off
 * the page shows a guide instead.
 */
package com.pelranor.mobconnector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.stubs.server.ContentServer;
import com.pelranor.tvdownloader.download.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import com.solratra.baselib.utils.HttpUtils;

/** The gesture remote: the install page downloads and installs the APK the switch answer names, or shows the guide. */
@RunWith(RobolectricTestRunner.class)
public class GestureYaokongActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	/**
	 * Started only by the empty-address test and null otherwise, which tearDown checks.
	 */
	private ContentServer other;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		DownloadManager2.getInstance().init(RuntimeEnvironment.getApplication());
		FileUtils.deleteFile(new File(Constants.adDir));
		app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		app.clearNextStartedActivities();
		switches(phone.server);
	}

	@After
	public void tearDown() throws Exception {
		if (other != null) {
			other.stop();
		}
		Host.newProcess();
		DownloadManager2.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/** the switch answer, as the app's fetch at start takes it */
	private static void switches(ContentServer s) {
		// The assert fails the test at once if the answer cannot be parsed.
		assertNotNull(SwitchInfo.parse(HttpUtils.get(s.baseUrl() + "/json/switch.jsp")));
	}

	@Test
	public void theInstallButtonDownloadsTheRemoteTheSwitchNamesAndInstallsIt() throws Exception {
		final GestureYaokongActivity a = Robolectric.buildActivity(GestureYaokongActivity.class).setup().get();
		final Button install = (Button) a.findViewById(R.id.installButton);
		install.performClick();
		// The install intent is started only after the download ends, so the wait is on any
		// started activity.
		Host.waitFor(() -> app.peekNextStartedActivity() != null);
		Intent i = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		File apk = new File(Constants.adDir, "gesture_remote.apk");
		assertEquals(apk.getAbsolutePath(), i.getData().getPath());
		// The same length as the server's file under files/super shows that the whole file was
		// downloaded.
		assertEquals(new File(ContentServer.defaultDataFile().getParentFile(), "files/super/gesture_remote.apk").length(), apk.length());
		assertEquals("一键快速安装", install.getText().toString());

		// next time the file is there: installed again, not downloaded again
		int requests = phone.server.getRequests().size();
		GestureYaokongActivity b = Robolectric.buildActivity(GestureYaokongActivity.class).setup().get();
		// A screen opened with the file already present shows a different label.
		assertEquals("一键安装", ((Button) b.findViewById(R.id.installButton)).getText().toString());
		b.findViewById(R.id.installButton).performClick();
		assertEquals(apk.getAbsolutePath(), app.getNextStartedActivity().getData().getPath());
		assertEquals(requests, phone.server.getRequests().size());
	}

	@Test
	public void thePageScalesHeightsByTheScreenHeight() {
		// The expected height is 90 times the content height scale, rounded by adding 0.5 and
		// truncating: with a scale of 1.25, 112.5 plus 0.5 gives 113.
		GestureYaokongActivity a = Robolectric.buildActivity(GestureYaokongActivity.class).setup().get();
		// 90 px on the 720 x 1280 design
		assertEquals((int) (90 * ScreenUtil.getContentHeightScale(a) + 0.5f), a.findViewById(R.id.installButton).getLayoutParams().height);
	}

	@Test
	public void anEmptyAddressGivesTheToastAndAnotherSwitchShowsTheGuide() throws Exception {
		// Copies the default data and blanks tvu_super_apk_url; filesdir is set to an absolute
		// path because the copy is written to a temp directory, away from the files folder.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(ContentServer.defaultDataFile().toPath()), StandardCharsets.UTF_8));
		data.getJSONObject("switches").put("tvu_super_apk_url", "");
		data.put("filesdir", new File(ContentServer.defaultDataFile().getParentFile(), "files").getAbsolutePath());
		File f = File.createTempFile("switches", ".json");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data.toString().getBytes(StandardCharsets.UTF_8));
		}
		other = new ContentServer(f);
		other.start(0);
		// This server's answer replaces the default switches before the screen opens.
		switches(other);
		GestureYaokongActivity a = Robolectric.buildActivity(GestureYaokongActivity.class).setup().get();
		a.findViewById(R.id.installButton).performClick();
		assertEquals("下载链接出现问题", ShadowToast.getTextOfLatestToast());
		// An empty address starts no install.
		assertNull(app.getNextStartedActivity());

		// Parsed with only this key; the guide layout has no install button.
		SwitchInfo.parse("{\"tvu_showremote_switch\":0}");
		GestureYaokongActivity guide = Robolectric.buildActivity(GestureYaokongActivity.class).setup().get();
		assertNull(guide.findViewById(R.id.installButton));
		guide.findViewById(R.id.guideBackButton).performClick();
		assertTrue(guide.isFinishing());
	}
}
