/*
 * Sets up the Robolectric host for the launcher and the tests through Robolectric's global shadow
 * state. AppMain uses proxy, wifi and qrFrame; start adds the SD card and server setup for tests.
 * waitFor drives the main looper the way AppMain's run loop does, and newProcess clears the
 * download singletons between simulated restarts.
 */
package com.pelranor.launch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelranor.stubs.server.ContentServer;
import com.solratra.baselib.download.DownloadManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host the apps run on here (SD card, Wi-Fi, the content stand-in, camera frames), for the launcher and the tests. */
public final class Host {

	/** an SD card, and the content and portal stand-in on loopback, which the hosts fixed in the code reach as the JVM's proxy */
	public static ContentServer start(int port) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // 400 MB free
		ContentServer server = new ContentServer(ContentServer.defaultDataFile());
		server.start(port);
		// The proxy is set after start, so it names the port actually bound.
		proxy(server.getPort());
		return server;
	}

	public static void proxy(int port) {
		// These properties route every plain http URL opened through java.net to the server,
		// whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Wi-Fi connected (or not), the phone's address 127.0.0.1 */
	public static void wifi(Context app, boolean up) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// When up is false the Wi-Fi entry below is still registered, marked disconnected.
		Shadows.shadowOf(cm).setActiveNetworkInfo(up ? wifi : null); // null also forgets every network
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The same address is reported whether Wi-Fi is up or down.
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** a camera preview frame (NV21) of that size with the text as a QR code in its middle */
	public static byte[] qrFrame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
		// NV21 stores a full luma plane followed by half as many interleaved chroma bytes. A
		// 640x480 preview needs 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Chroma at 128 is neutral, so the frame is pure grey-scale, and the luma plane is then
		// filled light.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 230);
		// Centred by the matrix's actual size. For 640x480 and a 160x160 matrix the code starts at
		// column 240, row 160.
		int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Only luma bytes are changed. Dark modules on the light background make the
					// code readable.
					frame[(top + y) * width + left + x] = 20;
				}
			}
		}
		return frame;
	}

	/** runs the main looper until the condition holds */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of wall-clock time. Each pass advances the looper 50 ms and sleeps 20
		// ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** as after a restart: the download engine's singleton and its thread are gone (and the phone app's facade) */
	public static void newProcess() throws Exception {
		// The field name is looked up as it stands. Reflection throws if DownloadManager has no
		// such static field.
		Field engine = DownloadManager.class.getDeclaredField("intance");
		engine.setAccessible(true);
		DownloadManager old = (DownloadManager) engine.get(null);
		// Only a running engine is closed before the reference is cleared.
		if (old != null && old.isRunning()) {
			old.close();
		}
		engine.set(null, null);
		try {
			// The class is found by name, so this method also runs where that class is absent.
			Field facade = Class.forName("com.pelranor.mobconnector.util.DownloadManager2").getDeclaredField("instance");
			facade.setAccessible(true);
			facade.set(null, null);
		} catch (ClassNotFoundException e) {
			// the TV downloader has no facade
		}
	}
}
