/*
 * Connects a TvStandIn before each test and opens PlayMouseActivity for one package, then checks
 * what leaving the game does, depending on the exitgame_switch value fed to SwitchInfo.parse. With
 * 1, the exit reaches the TV and a GameDownloadDialog is shown; its button hands the game's APK to
 * DownloadManager2 and finishes the screen. With 0, onDone just finishes the screen. tearDown
 * stops the TV and the server and calls Host.newProcess.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.view.GameDownloadDialog;
import com.pelranor.stubs.server.ContentServer;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leaving a game on the TV offers the game's download when the switch says so. */
@RunWith(RobolectricTestRunner.class)
public class GameExitRunnableTest {
	private ContentServer server;
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		server = Phone.start();
		Screens.freshDownloads();
		tv = Phone.tv();
		Phone.connect(tv);
	}

	@After
	public void tearDown() throws Exception {
		tv.stop();
		server.stop();
		Host.newProcess();
	}

	@Test
	public void leavingTheGameOffersItsDownloadWhichJoinsTheDownloads() throws Exception {
		// The switch is parsed before the activity opens, so the screen sees the value.
		SwitchInfo.parse("{\"exitgame_switch\":1}");
		PlayMouseActivity play = open(PlayMouseActivity.class, new Intent().putExtra("pkg", "com.example.tv.starpilot"));
		// game is filled in after the screen opens; the back keys and the APK URL used at the end
		// need it.
		Host.waitFor(() -> play.game != null);
		// Two back presses are sent; the TV's game exit event is awaited only after both.
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(tv.awaitEvent("game exit", 5000));
		Host.waitFor(() -> "电视已退出游戏,操作结束".equals(ShadowToast.getTextOfLatestToast()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GameDownloadDialog && dialog.isShowing());
		Button get = dialog.findViewById(R.id.playGame);
		assertEquals("免费下载游戏", get.getText().toString());
		get.performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());
		// Waits for DownloadManager2 to report status 6 for the game's APK URL.
		Host.waitFor(() -> DownloadManager2.getInstance().getTaskStatus(play.game.getApkUrl()) == 6);
	}

	@Test
	public void withTheSwitchOffLeavingTheGameEndsTheScreen() throws Exception {
		SwitchInfo.parse("{\"exitgame_switch\":0}");
		PlayMouseActivity play = open(PlayMouseActivity.class, new Intent().putExtra("pkg", "com.example.tv.starpilot"));
		// onDone is called directly, so no TV event is needed for the screen to finish.
		play.onDone();
		Host.waitFor(play::isFinishing);
	}
}
