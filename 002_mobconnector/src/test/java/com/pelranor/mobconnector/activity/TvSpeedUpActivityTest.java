package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The TV's free memory, then a clean's released memory and use %. */
@RunWith(RobolectricTestRunner.class)
public class TvSpeedUpActivityTest {
	/**
	 * Reports are given in bytes. TOTAL is the 2048 MB TV used in the fixed reports below.
	 */
	private static final long MB = 1024 * 1024, TOTAL = 2048 * MB;
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
	}

	@Test
	public void showsTheFreeShareThenCleaningShowsWhatWasReleased() throws Exception {
		Phone.connect(tv);
		TvSpeedUpActivity speed = open(TvSpeedUpActivity.class, (Intent) null);
		// The screen queries the TV on open, before any clean.
		assertNotNull(tv.awaitEvent("memory query", 5000));
		// the stand-in's TV: 2048 MB, 1100 MB used -> 46% free
		Host.waitFor(() -> "46".equals(text(speed, R.id.tv_value)));
		assertEquals("已使用内存", text(speed, R.id.tv_type));

		click(speed, R.id.btn_clear);
		assertEquals("正在清理中", text(speed, R.id.tv_type));
		// The clean is in progress: the status text changes and the loading icon shows until the
		// report arrives.
		assertEquals(View.VISIBLE, speed.loadingIcon.getVisibility());
		// cleaned down to 30%: 1100 MB - 614.4 MB, x10 is over the total so 90% of it; use % = freed / (total - after)
		Host.waitFor(() -> "为您提速".equals(text(speed, R.id.tv_type)));
		assertEquals("释放内存:1.8G", text(speed, R.id.tv_info));
		assertEquals("33", text(speed, R.id.tv_value));
		// The home button only appears after a finished clean.
		assertEquals(View.VISIBLE, speed.homeButton.getVisibility());
		click(speed, R.id.btn_home);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void smallReleasesAreShownThirtyfoldAndLargeOnesTenfold() throws Exception {
		TvSpeedUpActivity speed = open(TvSpeedUpActivity.class, (Intent) null);
		// This is a small release: 100000 bytes ×30 is 3,000,000 bytes, about 2.86 MB, shown as
		// 2.9M.
		report(TOTAL, 1000 * MB, 1000 * MB - 100000);
		assertEquals("释放内存:2.9M", text(speed, R.id.tv_info));
		// 100 MB is large enough for ×10, giving 1000M. The use value is 100 / (2048 - 900) =
		// 0.087, shown as 8.
		report(TOTAL, 1000 * MB, 900 * MB);
		assertEquals("释放内存:1000M", text(speed, R.id.tv_info));
		assertEquals("8", text(speed, R.id.tv_value));
		// The reversed report shows the same 1000M. Here 100 / (2048 - 1000) = 0.095, shown as 9.
		report(TOTAL, 900 * MB, 1000 * MB);
		assertEquals("释放内存:1000M", text(speed, R.id.tv_info));
		assertEquals("9", text(speed, R.id.tv_value));
		// 300 MB ×10 is 3000 MB, over the 2048 MB total, so 90% of the total is shown: 1843.2 MB,
		// that is 1.8G.
		report(TOTAL, 1000 * MB, 700 * MB);
		assertEquals("释放内存:1.8G", text(speed, R.id.tv_info));
	}

	@Test
	public void withoutATvNothingIsAskedAndCleaningSaysSo() throws Exception {
		TvSpeedUpActivity speed = open(TvSpeedUpActivity.class, (Intent) null);
		click(speed, R.id.btn_clear);
		assertEquals("您未连接电视,请连接电视哦...", ShadowToast.getTextOfLatestToast());
		// No Phone.connect here, so no memory event may reach the TV within 300 ms. The clean
		// button stays visible.
		assertNull(tv.awaitEvent("memory", 300));
		assertEquals(View.VISIBLE, speed.cleanButton.getVisibility());
	}

	/** the TV's clean report as the native side hands it over: total, used before, used after (bytes) */
	private static void report(long total, long before, long after) throws Exception {
		// The sizes travel as decimal strings, the way the native side passes them.
		MyJniManager.getSpeedInfo("" + total, "" + before, "" + after, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
