/*
 * Starts the red-white pad with a frame parameter and game id 12, and checks the pad lines (type
 * 2) a connected TvStandIn logs for taps and a cancelled touch, which buttons a frame of 0 hides,
 * and the exit on Back twice. start builds a new screen on each call, so each test picks its own
 * frame.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.centre;
import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.tap;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The red-white (FC) pad: each button sends its code of player 1 or 2; a frame of 0 or 1 hides the diagonals; Back twice leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayRedWhiteActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
		Phone.connect(tv);
	}

	private static PlayRedWhiteActivity start(String frame) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayRedWhiteActivity.class);
		// The frame goes in as gameparam: 2 shows every button, while 0 hides the four diagonals.
		i.putExtra("gameparam", frame).putExtra("gameid", "12");
		return Robolectric.buildActivity(PlayRedWhiteActivity.class, i).setup().get();
	}

	@Test
	public void eachButtonSendsItsCodeForPlayerOneOrTwo() throws Exception {
		PlayRedWhiteActivity a = start("2");
		// The tap order follows the code pairs expected below, from 99 for the top button to 108
		// for button_eleven.
		int[] ids = { R.id.top_button, R.id.left_button, R.id.right_button, R.id.bottom_button, R.id.button_one,
				R.id.button_two, R.id.button_four, R.id.button_nine, R.id.button_ten, R.id.button_eleven };
		for (int id : ids) {
			tap(a, a.findViewById(id));
		}
		// After mode_off_text is clicked, the same right button sends 45 instead of 96.
		a.findViewById(R.id.mode_off_text).performClick();
		tap(a, a.findViewById(R.id.right_button));
		expect(tv, "pad type=2 down code=99", "up code=99", "down code=100", "up code=100", "down code=96", "up code=96",
				"down code=97", "up code=97", "down code=44", "up code=44", "down code=19", "up code=19", "down code=21",
				"up code=21", "down code=32", "up code=32", "down code=109", "up code=109", "down code=108",
				"up code=108", "down code=45", "up code=45");
	}

	@Test
	public void aCancelledTouchReleasesTheHeldButton() throws Exception {
		PlayRedWhiteActivity a = start("2");
		View top = a.findViewById(R.id.top_button);
		float[] c = centre(top);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
		// A cancel sends the up of 99 and leaves the button not pressed.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, c[0], c[1]));
		expect(tv, "pad type=2 down code=99", "pad type=2 up code=99");
		assertFalse(top.isPressed());
	}

	@Test
	public void frameZeroHidesTheDiagonalsAndBackTwiceLeaves() throws Exception {
		PlayRedWhiteActivity a = start("0");
		for (int id : new int[] { R.id.button_one, R.id.button_three, R.id.button_seven, R.id.button_nine }) {
			// Frame 0 hides exactly these four buttons.
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		// With the exit switch at 0, Back twice sends the exit line and then finishes the screen.
		SwitchInfo.parse("{\"exitgame_switch\":0}");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		expect(tv, "game exit type=2 1");
		assertTrue(a.isFinishing());
	}
}
