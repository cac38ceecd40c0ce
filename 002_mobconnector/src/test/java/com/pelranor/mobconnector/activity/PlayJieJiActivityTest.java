/*
 * Tests the arcade pad screen in a 640 by 360 dp landscape layout against a connected TV. It
 * covers the codes each button and the rocker send, the switch to player 2, the side menu's sound
 * and vibration toggles, and leaving the game with two Backs. setUp connects and turns voice and
 * shake off in the settings before building the screen, so both toggles start from off. The game
 * id is passed as the string extra 7.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.centre;
import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.tap;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.fragment.ArcadePadFragment;
import com.pelranor.mobconnector.util.SettingsPrefs;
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
import org.robolectric.shadows.ShadowToast;

/** The arcade pad: buttons and the rocker send simulator codes of player 1 or 2; the side menu; Back twice leaves the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayJieJiActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;
	private PlayJieJiActivity a;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
		Phone.connect(tv);
		SettingsPrefs.setVoice(RuntimeEnvironment.getApplication(), false);
		SettingsPrefs.setShake(RuntimeEnvironment.getApplication(), false);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PlayJieJiActivity.class).putExtra("gameid", "7");
		a = Robolectric.buildActivity(PlayJieJiActivity.class, start).setup().get();
	}

	@Test
	public void eachButtonSendsItsCodeForPlayerOneOrTwo() throws Exception {
		// Six player-1 buttons are tapped in order, each sending a down and up pair.
		int[] ids = { R.id.button_a, R.id.button_b, R.id.button_x, R.id.button_y, R.id.button_lb, R.id.button_rb };
		for (int id : ids) {
			tap(a, a.findViewById(id));
		}
		// player 2: the player-1 label loses the focus
		tap(a, a.findViewById(R.id.focused_view));
		tap(a, a.findViewById(R.id.extra_view));
		tap(a, a.findViewById(R.id.button_a));
		expect(tv, "pad type=3 down code=96", "pad type=3 up code=96", "down code=97", "up code=97", "down code=99",
				"up code=99", "down code=100", "up code=100", "down code=109", "up code=109", "down code=108",
				"up code=108", "down code=44", "up code=44");
	}

	@Test
	public void theRockerSendsItsDirectionCodes() throws Exception {
		float[] c = centre(a.findViewById(R.id.rocker));
		// r is a third of the rocker background's width, so for a 240 px background the touch
		// starts 80 px to the right of the centre.
		float r = a.findViewById(R.id.rocker_bg).getWidth() / 3f;
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0] + r, c[1]));
		// A 2 px drop keeps the same direction; only the next two moves change it. Each change
		// sends the up for the previous code before the down for the new one: right gives 22, the
		// diagonal gives -8, and straight up gives 19.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0] + r, c[1] + 2));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0] + r, c[1] - r));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0], c[1] - r));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c[0], c[1] - r));
		expect(tv, "pad type=3 down code=22", "up code=22", "down code=-8", "up code=-8", "down code=19", "up code=19");
	}

	@Test
	public void theSideMenuTogglesSoundAndVibrationAndBackTwiceLeaves() throws Exception {
		tap(a, a.findViewById(R.id.button_start));
		// 600 ms of clock lets the menu slide in before its items are used.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View sound = a.findViewById(R.id.mode2_view);
		assertEquals(View.VISIBLE, sound.getVisibility());
		// pad stays null if no ArcadePadFragment is attached, and the assert below then throws.
		ArcadePadFragment pad = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof ArcadePadFragment) {
				pad = (ArcadePadFragment) f;
			}
		}
		// Both options start off from setUp. mode2 and mode4 turn them on, both in the fragment
		// and in the settings, and mode1 then turns option one and voice off again.
		sound.performClick();
		a.findViewById(R.id.mode4_view).performClick();
		assertTrue(pad.optionOneEnabled && pad.optionTwoEnabled);
		assertTrue(SettingsPrefs.isVoice(a) && SettingsPrefs.isShake(a));
		a.findViewById(R.id.mode1_view).performClick();
		assertTrue(!pad.optionOneEnabled && !SettingsPrefs.isVoice(a));

		// With exitgame_switch 0, the first Back only warns with a toast. The second Back tells
		// the TV the game is exiting and finishes the screen.
		SwitchInfo.parse("{\"exitgame_switch\":0}");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		expect(tv, "game exit type=3 1");
		assertTrue(a.isFinishing());
	}

	@Test
	public void theSideMenusCloseButtonClosesIt() throws Exception {
		View menu = a.findViewById(R.id.id_menu);
		// The canvas is made once at the menu's laid-out size and reused. The slide only completes
		// when the menu is drawn after the 600 ms.
		Canvas display = new Canvas(Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888));
		tap(a, a.findViewById(R.id.button_start));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		menu.draw(display); // the frame that ends the slide
		a.findViewById(R.id.control_panel_close).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		menu.draw(display);
		// Closed means the sound item is gone and the menu's child 1 is scrolled back to 0.
		assertEquals(View.GONE, a.findViewById(R.id.mode2_view).getVisibility());
		assertEquals(0, ((ViewGroup) menu).getChildAt(1).getScrollX());
	}
}
