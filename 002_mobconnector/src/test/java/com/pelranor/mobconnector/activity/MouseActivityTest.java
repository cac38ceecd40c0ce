/*
 * Checks the phone mouse screen against a connected TV. It covers which input fragment is shown,
 * whether the chosen mode is saved, and what moves, clicks and keys reach the TV. setUp clears the
 * habitmode preferences so every test starts in the default touch mode. later() advances
 * Robolectric's main-looper clock rather than real time, so the tap timings below are exact.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.count;
import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.fragment.TouchFragment;
import com.pelranor.mobconnector.fragment.TouchPadFragment;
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

/** The phone mouse: touch and touchpad modes, cursor moves, double-tap clicks, home and menu keys. */
@RunWith(RobolectricTestRunner.class)
public class MouseActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
		Phone.connect(tv);
		RuntimeEnvironment.getApplication().getSharedPreferences("habitmode", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private static Fragment shown(MouseActivity a) {
		// Returns the first visible fragment, or null when none is visible; in that case the
		// getClass() calls in the test throw.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	private static void later(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void theModeButtonsSwitchModesAndTheChoiceIsRemembered() {
		MouseActivity a = Robolectric.buildActivity(MouseActivity.class).setup().get();
		assertEquals(TouchFragment.class, shown(a).getClass());
		a.findViewById(R.id.remoteModeButton).performClick();
		later(10);
		assertEquals(TouchPadFragment.class, shown(a).getClass());
		// The default passed here is the opposite of the expected value, so a missing key fails
		// the check.
		assertFalse(a.getSharedPreferences("habitmode", Context.MODE_PRIVATE).getBoolean("mode", true));

		// A second screen built afterwards starts in touchpad mode, which shows the choice was
		// saved.
		MouseActivity b = Robolectric.buildActivity(MouseActivity.class).setup().get();
		assertEquals(TouchPadFragment.class, shown(b).getClass());
		b.findViewById(R.id.touchModeButton).performClick();
		later(10);
		assertEquals(TouchFragment.class, shown(b).getClass());
		assertTrue(b.getSharedPreferences("habitmode", Context.MODE_PRIVATE).getBoolean("mode", false));
	}

	@Test
	public void movesGoOutEveryThirdMoveAndADoubleTapClicksOnce() throws Exception {
		MouseActivity a = Robolectric.buildActivity(MouseActivity.class).setup().get();
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 300));
		// Three moves of 10 px each to the right reach the TV as a single mouse move with a
		// positive dx and a zero dy.
		for (int i = 1; i <= 3; i++) {
			a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 + 10 * i, 300));
		}
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 230, 300));
		String move = tv.awaitEvent("mouse move", 3000);
		assertTrue(move, move.matches("mouse move dx=[1-9][0-9.]* dy=0(\\.0+)?"));
		assertEquals(1, count(tv, "mouse move"));
		// A second of clock keeps the taps below apart from the drag.
		later(1000);

		// tap, tap: one click, whatever the second tap does
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 300));
		// The two taps are 60 ms apart and the second drifts by a pixel or two. The TV must still
		// see exactly one click down and one click up.
		later(50);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 300));
		later(60);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 401, 300));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 402, 301));
		later(50);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 402, 301));
		a.findViewById(R.id.homeButton).performClick();
		a.findViewById(R.id.menuButton).performClick();
		// The order is checked too: the click first, then the home key pair, then the menu key
		// pair.
		expect(tv, "mouse click down", "mouse click up", "key down 3", "key up 3", "key down 82", "key up 82");
		assertEquals(1, count(tv, "mouse click down"));
		assertEquals(1, count(tv, "mouse click up"));
	}
}
