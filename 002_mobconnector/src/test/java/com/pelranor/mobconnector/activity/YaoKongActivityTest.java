package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The TV remote: fixed keys, the touch D-pad and its key zones, the gesture tab and the mouse button. */
@RunWith(RobolectricTestRunner.class)
public class YaoKongActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;
	private YaoKongActivity a;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
		Phone.connect(tv);
		a = Robolectric.buildActivity(YaoKongActivity.class).setup().get();
	}

	@Test
	public void fixedKeysSendPressAndRelease() throws Exception {
		int[] ids = { R.id.btn_power, R.id.btn_mute, R.id.btn_volume_down, R.id.btn_volume_up, R.id.tv_menu, R.id.tv_home, R.id.tv_return };
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
		expect(tv, "key down 26", "key up 26", "key down 164", "key up 164", "key down 25", "key up 25",
				"key down 24", "key up 24", "key down 82", "key up 82", "key down 3", "key up 3", "key down 4", "key up 4");
	}

	@Test
	public void touchPadPressesTheKeyUnderTheFingerAndFollowsIt() throws Exception {
		View pad = a.findViewById(R.id.btn_touchpad);
		float w = pad.getWidth(), h = pad.getHeight();
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2 + 5, h / 10));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, w * 9 / 10, h / 2 + 5));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w * 9 / 10, h / 2 + 5));
		// on a centre line: no key, neither pressed nor released
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2, h / 10));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 2, h / 10));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2 + 1, h / 2 + 1));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 2 + 1, h / 2 + 1));
		expect(tv, "key down 19", "key up 19", "key down 22", "key up 22", "key down 23", "key up 23");
		assertNull(tv.awaitEvent("-1", 200));
	}

	@Test
	public void aCancelledTouchOnThePadReleasesItsKey() throws Exception {
		View pad = a.findViewById(R.id.btn_touchpad);
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pad.getWidth() / 2 + 5, pad.getHeight() / 10));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, pad.getWidth() / 2 + 5, pad.getHeight() / 10));
		expect(tv, "key down 19", "key up 19");
	}

	@Test
	public void keyZonesOfTheTouchPad() {
		a.centerX = 200;
		a.centerY = 150;
		assertEquals(19, YaoKongActivity.findKeyAt(a, 210, 10));
		assertEquals(20, YaoKongActivity.findKeyAt(a, 190, 290));
		assertEquals(21, YaoKongActivity.findKeyAt(a, 10, 160));
		assertEquals(22, YaoKongActivity.findKeyAt(a, 350, 100));
		assertEquals(23, YaoKongActivity.findKeyAt(a, 250, 180));
		// a point on a centre line outside the centre box is no key
		assertEquals(-1, YaoKongActivity.findKeyAt(a, 200, 10));
		// the centre of a game device is ENTER
		MyJniManager.getInstance().getCurInfo().setType(2);
		assertEquals(66, YaoKongActivity.findKeyAt(a, 250, 180));
	}

	@Test
	public void theGestureTabAndTheMouseButtonOpenTheirScreens() throws Exception {
		a.findViewById(R.id.tv_gesture).performClick();
		assertEquals(GestureYaokongActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.ll_button).performClick();
		assertEquals(MouseActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// no TV: the no-root screen, not for a game
		MyJniManager.getInstance().setCurTvInfo(null);
		a.findViewById(R.id.ll_button).performClick();
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(NoRoot.class.getName(), i.getComponent().getClassName());
		assertFalse(i.getBooleanExtra("isGame", true));
	}
}
