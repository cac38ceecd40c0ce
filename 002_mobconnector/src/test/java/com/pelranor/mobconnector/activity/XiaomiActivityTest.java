package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.RawTvs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.stubs.tv.TvStandIn;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Xiaomi TV found by the scan gets the downloader uploaded to its installer, with the code's last three digits. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiActivityTest {
	private static final String HOST = "127.0.0.9";
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		// a raw Xiaomi TV: its adb daemon and installer, no client announcing itself
		tv = new TvStandIn(HOST, 0, 1);
		tv.setAdbPort(5555);
		tv.setXiaomi(6095, "725456");
		tv.start();
		awaitAdb();
	}

	@After
	public void tearDown() {
		tv.stop();
		forgetScreens();
	}

	private static String text(XiaomiActivity a, int id) {
		return ((TextView) a.dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theInstallerTakesExactlyThreeDigitsAndUploadsTheDownloaderToTheTv() throws Exception {
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		button(tvList(connect), awaitRow(connect, HOST)).performClick();
		Intent started = shadowOf(connect).getNextStartedActivity();
		assertEquals(XiaomiActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(((DeviceInfo2) started.getSerializableExtra("tvinfo")).isXiaomi());

		XiaomiActivity a = Robolectric.buildActivity(XiaomiActivity.class, started).setup().get();
		a.findViewById(R.id.btn_install).performClick();
		assertTrue(a.dialog.isShowing());
		assertEquals("请填入你最后三位数字\nhttp://" + HOST + ":6095", text(a, R.id.auth_message));
		EditText code = (EditText) a.dialog.findViewById(R.id.action_auth_input);

		code.setText("45");
		Thread.sleep(300);
		assertNull(tv.awaitEvent("xiaomi upload", 0));
		assertEquals(View.VISIBLE, code.getVisibility());

		code.setText("123"); // not the TV's code
		assertEquals("正在安装", text(a, R.id.tv_auth_title));
		assertEquals(View.GONE, code.getVisibility());
		Host.waitFor(() -> "自动安装失败,请重试".equals(text(a, R.id.tv_auth_title)));
		assertEquals(View.VISIBLE, code.getVisibility());
		assertEquals("", code.getText().toString());

		code.setText("456");
		Host.waitFor(() -> "安装成功，等待打开".equals(text(a, R.id.tv_auth_title)));
		String upload = tv.awaitEvent("code=456", 0);
		assertNotNull(tv.events().toString(), upload);
		long apk = new File(a.getFilesDir(), "TvDownLoader.apk").length();
		assertTrue(upload, upload.contains("file1=" + apk + " bytes"));
		a.dialog.findViewById(R.id.action_auth_confirm).performClick();
		assertFalse(a.dialog.isShowing());
	}
}
