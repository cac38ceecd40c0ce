/*
 * Drives the phone keyboard screen against a connected TV and checks the key events that TV
 * records. setUp takes a TV from the phone rule and connects to it before building the activity,
 * so the screen always starts with a connection in place. Each touch goes to the pad image at a
 * fraction of its laid-out size. Touches.expect and Touches.count then read back what the TV
 * logged.
 */
package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.count;
import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.pelranor.launch.Host;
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

/** The phone keyboard: the direction pad sends its keys and repeats them while held; back finishes, the remote icon opens the remote. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;
	private KeyboardActivity a;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
		Phone.connect(tv);
		a = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
	}

	@Test
	public void aHeldDirectionRepeatsUntilReleasedAndTheCentreDoesNot() throws Exception {
		View pad = a.findViewById(R.id.kb_img2);
		// Points are fractions of the pad's measured size. For a 300 by 300 pad, the top touch
		// lands at (153, 30), the centre at (153, 153) and the bottom touch at (153, 270).
		float w = pad.getWidth(), h = pad.getHeight();
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2 + 3, h / 10));
		expect(tv, "key down 19", "key up 19");
		// Three ups show that the held key repeats. The number of ups at release then caps the
		// downs counted after a real 1.2 s pause, so any repeat sent after release fails the
		// check.
		Host.waitFor(() -> count(tv, "key up 19") >= 3);
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 2 + 3, h / 10));
		int sent = count(tv, "key up 19");
		Thread.sleep(1200);
		assertEquals(sent, count(tv, "key down 19"));

		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2 + 3, h / 2 + 3));
		expect(tv, "key down 23", "key up 23");
		Thread.sleep(1200);
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 2 + 3, h / 2 + 3));
		// The centre sends a single down, even though it was held as long as the repeating
		// direction.
		assertEquals(1, count(tv, "key down 23"));
	}

	@Test
	public void aCancelledTouchStopsTheRepeat() throws Exception {
		View pad = a.findViewById(R.id.kb_img2);
		float w = pad.getWidth(), h = pad.getHeight();
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2 + 3, h - h / 10));
		expect(tv, "key down 20", "key up 20");
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, w / 2 + 3, h - h / 10));
		Thread.sleep(1200);
		assertEquals(1, count(tv, "key down 20"));
	}

	@Test
	public void backFinishesAndTheRemoteIconOpensTheRemote() {
		// The remote icon reacts to a bare touch down, with no up or click needed.
		a.findViewById(R.id.kb_yaokong).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(YaoKongActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.kb_tv1).performClick();
		assertTrue(a.isFinishing());
	}
}
