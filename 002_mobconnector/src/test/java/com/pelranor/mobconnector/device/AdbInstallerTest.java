package com.pelranor.mobconnector.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.stubs.tv.TvStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The adb layer: an adb connection lost between the flow's steps is reported, so the connect screen's dialog does not spin; a TV is told from one whose address starts with its own. */
@RunWith(RobolectricTestRunner.class)
public class AdbInstallerTest {
	private final List<String> reports = new ArrayList<String>();

	@After
	public void tearDown() {
		AdbInstaller.setCallback(null);
	}

	@Test
	public void aLaunchOrServiceStartWhoseConnectionFailsIsReportedAsFailed() throws Exception {
		File adb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "adb");
		Host.waitFor(() -> adb.getAbsolutePath().equals(AdbHelper.getBinaryPath()) && adb.canExecute());
		AdbInstaller.setCallback(new ConnectionCallback() {
			public void onDeviceResult(DeviceInfo2 deviceInfo, boolean startsvr) {
				reports.add("service started " + startsvr);
			}

			public void onConnectionChanged(boolean connected) {
				reports.add("downloader started " + connected);
			}

			public void onBusyChanged(boolean busy) {
				reports.add("busy " + busy);
			}
		});
		// the TV went away after the installed apps were checked: nothing listens on its adb port
		DeviceInfo2 tv = new DeviceInfo2();
		tv.setIp("127.0.0.9");
		tv.setPort(5555);

		AdbInstaller.startActivity(tv);
		new InstallFlowCallback(null, tv, null).onResult(true, false);
		assertEquals("[downloader started false, service started false]", reports.toString());
	}

	@Test
	public void aTvIsConnectedItselfWhileOneWhoseAddressItStartsIsListed() throws Exception {
		File adb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "adb");
		Host.waitFor(() -> adb.getAbsolutePath().equals(AdbHelper.getBinaryPath()) && adb.canExecute());
		try (ServerSocket other = TvStandIn.adbDaemon("127.0.0.21", 5555); ServerSocket daemon = TvStandIn.adbDaemon("127.0.0.2", 5555)) {
			assertTrue(AdbDeviceHelper.connect(tv("127.0.0.21")));
			assertTrue(AdbDeviceHelper.connect(tv("127.0.0.2")));
			assertTrue(new File(adb.getParentFile(), "adb-tv/127.0.0.2/connected").exists());
		}
	}

	private static DeviceInfo2 tv(String host) {
		DeviceInfo2 tv = new DeviceInfo2();
		tv.setIp(host);
		tv.setPort(5555);
		return tv;
	}
}
