/*
 * Starts the PSP pad for game id 9 with a connected TvStandIn and checks the pad lines (type 4)
 * the TV logs for button taps, a cancelled touch and stick drags, as well as the menu button and
 * the exit on Back twice. setUp builds a fresh screen for each test, with no loading to wait for.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.centre;
import static com.pelranor.mobconnector.activity.Touches.count;
import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.tap;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static com.pelranor.mobconnector.activity.Touches.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelranor.launch.Host;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.view.GameDownloadDialog;
import com.pelranor.stubs.tv.TvStandIn;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The PSP pad: buttons send their masks, the analog stick its values; the menu button; Back twice leaves the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayPSPActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;
	private PlayPSPActivity a;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
		Phone.connect(tv);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PlayPSPActivity.class).putExtra("gameid", "9");
		a = Robolectric.buildActivity(PlayPSPActivity.class, start).setup().get();
	}

	@Test
	public void eachButtonSendsItsMask() throws Exception {
		// The tap order follows the expected masks below; each mask is a single bit.
		int[] ids = { R.id.psp_sanjiao, R.id.psp_fang, R.id.psp_yuan, R.id.psp_cha, R.id.psp_l, R.id.psp_r, R.id.psp_fx2,
				R.id.psp_fx1, R.id.psp_select, R.id.psp_start };
		for (int id : ids) {
			tap(a, a.findViewById(id));
		}
		// fx1 is the one button that sends two masks: 128 then 16 go down and come up in that same
		// order, while fx2 sends 16 alone.
		expect(tv, "pad type=4 down code=4096", "up code=4096", "down code=32768", "up code=32768", "down code=8192",
				"up code=8192", "down code=16384", "up code=16384", "down code=256", "up code=256", "down code=512",
				"up code=512", "down code=16", "up code=16", "down code=128", "down code=16", "up code=128", "up code=16",
				"down code=1", "up code=1", "down code=8", "up code=8");
	}

	@Test
	public void aCancelledTouchReleasesTheHeldButton() throws Exception {
		float[] c = centre(a.findViewById(R.id.psp_sanjiao));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, c[0], c[1]));
		// A cancel must release the held mask 4096 just as an up would.
		expect(tv, "pad type=4 down code=4096", "pad type=4 up code=4096");
	}

	@Test
	public void theStickSendsStrengthsWithUpPositiveAndZeroOnRelease() throws Exception {
		float[] c = centre(a.findViewById(R.id.psp_area));
		// The stick radius in screen pixels: 80 scaled by 640/1280 gives 40.
		float r = 80 * 640 / 1280f;
		// A press 5 pixels right of centre sends no stick line.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0] + 5, c[1]));
		// Half a radius to the right gives x 0.5 and y 0.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0] + r / 2, c[1]));
		// One pixel right and two radii up: x is 1/40 = 0.025, under the 0.05 cutoff and so 0,
		// while y is capped at 1 and is positive because it points up.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0] + 1, c[1] - 2 * r));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c[0] + 1, c[1] - 2 * r));
		Host.waitFor(() -> count(tv, "psp stick") >= 3);
		// Waiting for three lines first, then requiring exactly three, shows that the press added
		// none.
		assertEquals(3, count(tv, "psp stick"));
		// a press sends nothing (its values would be touch pixels); a drag its strengths, up positive,
		// under 0.05 none, at most 1; the release zero
		float[][] want = { { 0.5f, 0 }, { 0, 1 }, { 0, 0 } };
		int i = 0;
		// Stick lines are matched in log order against want, each to within 0.001.
		for (String e : tv.events()) {
			if (e.contains("psp stick")) {
				assertEquals(e, want[i][0], value(e, "x"), 0.001);
				assertEquals(e, want[i++][1], value(e, "y"), 0.001);
			}
		}
	}

	@Test
	public void theMenuButtonOpensTheMenuAndBackTwiceLeavesWithTheDialog() throws Exception {
		View sound = a.findViewById(R.id.mode1_view);
		assertEquals(View.GONE, sound.getVisibility());
		a.findViewById(R.id.psp_set).performClick();
		// Advances the main looper's clock 600 ms so that work the click delayed has run before
		// the check.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, sound.getVisibility());

		// With the exit switch at 1, Back twice sends the exit line and opens the download dialog
		// without finishing the screen.
		SwitchInfo.parse("{\"exitgame_switch\":1}");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		expect(tv, "game exit type=4 1");
		assertTrue(ShadowDialog.getLatestDialog() instanceof GameDownloadDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}
}
