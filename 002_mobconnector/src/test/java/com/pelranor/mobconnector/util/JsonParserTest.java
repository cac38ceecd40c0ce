package com.pelranor.mobconnector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelranor.mobconnector.bean.ControlItem;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.UpdateInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParserTest {
	private static final String GAME = "{\"game_id\":101,\"name\":\"Star Pilot\",\"apptype\":1,"
			+ "\"android_pkg_path\":\"http://127.0.0.1/a.apk\",\"android_pkg_name\":\"com.example.a\","
			+ "\"android_pkg_size\":2048,\"icon_url\":\"/i.png\",\"game_type\":3,"
			+ "\"keybeans\":[{\"id\":1,\"targetkey\":\"96\"}],"
			+ "\"rockers\":[{\"id\":1,\"centerx\":300,\"centery\":780,\"radius\":150}]}";

	@Test
	public void deviceReportGivesTheNativePortTypeAndScreen() {
		DeviceInfo2 d = JsonParser.parseDeviceInfo("{\"name\":\"TestTV\",\"type\":1,\"serverport\":7000,"
				+ "\"udpport\":7001,\"width\":1920,\"height\":1080,\"isRooted\":1,"
				+ "\"pkgname\":\"com.pelranor.tvconnector\",\"deviceid\":1,\"vs\":10,\"minVs\":10}");
		assertEquals("TestTV", d.getName());
		assertEquals(1, d.getType());
		assertEquals(7000, d.getPort());
		assertEquals(7000, d.getClientId());
		assertEquals(1920, d.getScreenWidth());
		assertEquals(1080, d.getScreenHeight());
		assertEquals(1, d.getRootStatus());
		assertEquals("com.pelranor.tvconnector", d.getPackageName());
	}

	@Test
	public void aBadDeviceReportIsDroppedWhole() {
		assertNull(JsonParser.parseDeviceInfo("not json"));
		assertNull(JsonParser.parseDeviceInfo("{\"name\":\"TV\",\"type\":\"tv\"}"));
	}

	@Test
	public void gameListKeepsTheObjectsAndSkipsOtherElements() {
		List games = JsonParser.parseGameList("[" + GAME + ",5,{\"game_id\":102}]");
		assertEquals(2, games.size());
		GameInfo g = (GameInfo) games.get(0);
		assertEquals(101, g.getGameId());
		assertEquals("http://127.0.0.1/a.apk", g.getApkUrl());
		assertEquals("com.example.a", g.getPackageName());
		assertEquals(2048, g.getApkSize());
		assertEquals(3, g.getGameType());
		assertEquals(1, g.getButtons().size());
		assertEquals(300, ((ControlItem) g.getRockers().get(0)).getX());
		assertEquals(102, ((GameInfo) games.get(1)).getGameId());
	}

	@Test
	public void gameListIsNullForTextThatIsNoArray() {
		assertNull(JsonParser.parseGameList("{}"));
	}

	@Test
	public void gameListUnderDataMayBeAnArrayOrItsText() {
		assertEquals(1, JsonParser.parseGameListFromData("{\"data\":[" + GAME + "]}").size());
		assertEquals(1, JsonParser.parseGameListFromData("{\"data\":\"[" + GAME.replace("\"", "\\\"") + "]\"}").size());
		assertNull(JsonParser.parseGameListFromData("{\"data\":null}"));
	}

	@Test
	public void updateAnswerFillsTheSharedInstance() {
		JsonParser.parseUpdateInfo("{\"vcode\":12,\"update_model\":2,\"update_url\":\"http://127.0.0.1/up/app_12.apk\","
				+ "\"update_memo\":\"修复\",\"update_title\":\"新版本\",\"update_size\":4096,\"isNeedUpdate\":1}");
		UpdateInfo u = UpdateInfo.getInstance();
		assertTrue(u.hasUpdate());
		assertEquals(1, u.getUpdateFlag());
		assertEquals(2, u.getUpdateType());
		assertEquals("修复", u.getDescription());
		assertEquals("新版本", u.getMessage());
		assertEquals(4096, u.getFileSize());
		assertEquals("http://127.0.0.1/up/app_12.apk", u.getDownloadUrl());
		assertEquals("app_12.apk", u.getFileName());
	}

	@Test
	public void aLaterUpdateAnswerClearsWhatItDoesNotName() {
		JsonParser.parseUpdateInfo("{\"update_url\":\"http://127.0.0.1/up/a.apk\",\"isNeedUpdate\":1}");
		JsonParser.parseUpdateInfo("{\"vcode\":12,\"isNeedUpdate\":0}");
		assertFalse(UpdateInfo.getInstance().hasUpdate());
		assertEquals(0, UpdateInfo.getInstance().getUpdateFlag());
		assertNull(JsonParser.parseUpdateInfo("{\"vcode\":\"x\"}"));
	}
}
