/*
 * Checks that the splash screen waits exactly 2 s and then picks the next screen by the Wi-Fi
 * state. Host.wifi sets that state before the activity is built, and the main looper's clock is
 * advanced by hand.
 */
package com.pelranor.mobconnector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen: logo and copyright, then after 2 s the home screen, or the no-Wi-Fi screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static SplashActivity splashWithWifi(boolean up) throws Exception {
		Host.wifi(RuntimeEnvironment.getApplication(), up);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("©2015 Example Studio", MainActivityTest.text(splash, R.id.copyRight));
		// After 1900 ms, nothing may be opened yet and the splash must still be running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(MainActivityTest.opened());
		assertFalse(splash.isFinishing());
		// The last 100 ms reach 2000 ms, so the splash must finish and start its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void afterTwoSecondsTheHomeScreenOpensWhenWifiIsUp() throws Exception {
		splashWithWifi(true);
		assertEquals(MainActivity.class, MainActivityTest.opened());
	}

	@Test
	public void withoutWifiTheNoWifiScreenOpens() throws Exception {
		splashWithWifi(false);
		assertEquals(NoWifiActivity.class, MainActivityTest.opened());
	}
}
