package com.pelranor.mobconnector.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.activity.DownloadActivity;
import com.pelranor.mobconnector.activity.MainActivity;
import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The app update: the check at start by update model, the menu's check, download with progress, retry, install, forced exit. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest {
	private ContentServer server;
	private File files;

	@Before
	public void setUp() throws Exception {
		Phone.start().stop();
		MyJniManager.getInstance().setNewInfoListener(null);
		MyJniManager.getInstance().setConnectListener(null);
		UpdateInfo.getInstance().reset();
		files = Files.createTempDirectory("files").toFile();
		new File(files, "update").mkdirs();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** the content server with an update of that version code and model; its APK is served once put in files */
	private void serveUpdate(int vcode, int model) throws Exception {
		serveUpdate(vcode, model, "/files/update/mobconnector-" + vcode + ".apk");
	}

	private void serveUpdate(int vcode, int model, String url) throws Exception {
		if (server != null) {
			server.stop();
		}
		JSONObject data = new JSONObject(new String(Files.readAllBytes(ContentServer.defaultDataFile().toPath()), StandardCharsets.UTF_8));
		data.getJSONObject("update").put("vcode", vcode).put("update_model", model).put("update_url", url);
		data.put("filesdir", files.getAbsolutePath());
		File f = File.createTempFile("update", ".json");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data.toString().getBytes(StandardCharsets.UTF_8));
		}
		server = new ContentServer(f);
		server.start(0);
		Host.proxy(server.getPort());
	}

	private byte[] putApk(int vcode) throws Exception {
		byte[] apk = Files.readAllBytes(new File(ContentServer.defaultDataFile().getParentFile(), "files/update/mobconnector-2.apk").toPath());
		Files.write(new File(files, "update/mobconnector-" + vcode + ".apk").toPath(), apk);
		return apk;
	}

	/** the home screen, once the update check it makes at start is answered */
	private MainActivity home() throws Exception {
		int asked = server.getRequests().size();
		UpdateInfo.getInstance().reset(); // the answer held from an earlier start is not this one
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> server.getRequests().stream().skip(asked).anyMatch(r -> r.contains("updateapp.jsp")));
		Host.waitFor(() -> UpdateInfo.getInstance().hasUpdate());
		return home;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static AppUpdateDialog shownUpdate() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AppUpdateDialog && d.isShowing() ? (AppUpdateDialog) d : null;
	}

	@Test
	public void atStartANewerVersionShowsTheDialogUnlessModel3AndAForcedUpdatesExitLeavesTheApp() throws Exception {
		serveUpdate(11, 3);
		MainActivity home = home();
		assertNull(shownUpdate());
		home.findViewById(R.id.version_layout).performClick(); // the menu's check still offers it
		AppUpdateDialog offered = shownUpdate();
		assertEquals("发现新版本", text(offered, R.id.tv_action_message));
		offered.findViewById(R.id.action_cancel).performClick();
		assertFalse(offered.isShowing());

		serveUpdate(11, 1);
		home = home();
		AppUpdateDialog optional = shownUpdate();
		assertEquals("修复了一些问题", text(optional, R.id.tv_action_details));
		assertEquals("立即更新", text(optional, R.id.action_confirm));
		assertEquals("暂不", text(optional, R.id.action_cancel));
		optional.findViewById(R.id.action_cancel).performClick();
		assertFalse(optional.isShowing());
		assertFalse(home.isFinishing());

		serveUpdate(11, 2);
		home = home();
		AppUpdateDialog forced = shownUpdate();
		assertEquals("退出", text(forced, R.id.action_cancel));
		forced.findViewById(R.id.action_cancel).performClick();
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theMenusCheckAsksTheServerWhenNoAnswerIsHeldAndSaysUpToDate() throws Exception {
		serveUpdate(2, 1, null); // the check at start fails: the server has no answer
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("updateapp.jsp")));
		assertFalse(UpdateInfo.getInstance().hasUpdate());
		serveUpdate(2, 1);

		home.findViewById(R.id.version_layout).performClick();
		ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(checking.isShowing());
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("亲爱的小伙伴,当前版本是最新的哦~", ShadowToast.getTextOfLatestToast());
		assertFalse(checking.isShowing());
		assertNull(shownUpdate());
	}

	@Test
	public void theDialogDownloadsTheApkWithProgressAndInstallsIt() throws Exception {
		serveUpdate(11, 1);
		byte[] apk = putApk(11);
		MainActivity home = home();
		shownUpdate().findViewById(R.id.action_cancel).performClick();
		Robolectric.buildActivity(DownloadActivity.class).setup(); // a screen that takes the download listener
		home.findViewById(R.id.version_layout).performClick();
		AppUpdateDialog update = shownUpdate();

		update.findViewById(R.id.action_confirm).performClick();
		assertEquals(View.VISIBLE, update.findViewById(R.id.update_progress_container).getVisibility());
		assertEquals(View.GONE, update.findViewById(R.id.action_confirm).getVisibility());
		Host.waitFor(() -> update.findViewById(R.id.action_confirm).getVisibility() == View.VISIBLE);
		assertEquals("100%", text(update, R.id.tv_percent));
		assertEquals("立即安装", text(update, R.id.action_confirm));
		assertEquals("下载完成，请立即安装", text(update, R.id.tv_action_details));
		File downloaded = new File(Constants.updateDir + "/mobconnector-11.apk", "mobconnector-11.apk");
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

		update.findViewById(R.id.action_confirm).performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(downloaded.getAbsolutePath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aFailedDownloadOffersRetryWhichDownloadsItOnceTheFileIsThere() throws Exception {
		serveUpdate(12, 1); // the server names an APK it does not have yet
		home();
		AppUpdateDialog update = shownUpdate();
		update.findViewById(R.id.action_confirm).performClick();
		Host.waitFor(() -> update.findViewById(R.id.action_confirm).getVisibility() == View.VISIBLE);
		assertEquals("再试一次", text(update, R.id.action_confirm));
		assertEquals("下载失败，是否重新下载?", text(update, R.id.tv_action_details));
		assertEquals(View.GONE, update.findViewById(R.id.update_progress_container).getVisibility());
		assertEquals(View.VISIBLE, update.findViewById(R.id.action_cancel).getVisibility());

		putApk(12);
		update.findViewById(R.id.action_confirm).performClick();
		assertEquals(View.GONE, update.findViewById(R.id.action_confirm).getVisibility());
		Host.waitFor(() -> update.findViewById(R.id.action_confirm).getVisibility() == View.VISIBLE);
		assertEquals("立即安装", text(update, R.id.action_confirm));
	}
}
