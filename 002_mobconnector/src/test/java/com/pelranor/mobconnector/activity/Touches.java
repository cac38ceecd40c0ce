package com.pelranor.mobconnector.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelranor.stubs.tv.TvStandIn;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Touches as a finger gives them, and the TV's events in order, for the remote-control tests. */
final class Touches {
	/**
	 * Down time of the current gesture. A MOVE or UP sent before any DOWN carries the previous
	 * gesture's time, or 0 at first.
	 */
	private static long down;

	/** one finger; a DOWN starts a new gesture */
	static MotionEvent touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			down = t;
		}
		return MotionEvent.obtain(down, t, action, x, y, 0);
	}

	/** several fingers: ids[i] at xy[2i], xy[2i+1]; action may carry the pointer index */
	static MotionEvent touch(int action, int[] ids, float... xy) {
		// xy needs two values per id. A shorter array makes the loop throw
		// ArrayIndexOutOfBoundsException.
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = ids[i];
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
			c[i].pressure = 1;
			c[i].size = 1;
		}
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			down = t;
		}
		// metaState and buttonState are 0, precision is 1 on both axes, and the device id, edge
		// flags, source and flags are all 0.
		return MotionEvent.obtain(down, t, action, ids.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** the second pointer (index 1) goes down or up */
	static int second(int action) {
		// The pointer index is shifted by 8, so ACTION_POINTER_DOWN (5) becomes 5 | 256 = 261.
		return action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	/** the centre of the view in window coordinates */
	static float[] centre(View v) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		// For example, a 100×40 view at window position (10, 20) gives (60, 40).
		return new float[] { l[0] + v.getWidth() / 2f, l[1] + v.getHeight() / 2f };
	}

	/** a tap of one finger on the view, through the activity's window */
	static void tap(Activity a, View v) {
		float[] c = centre(v);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c[0], c[1]));
	}

	/** the number after name= in the event */
	static float value(String event, String name) {
		// Takes the first number after name=. For "mouse move dx=-9.8 dy=-3.92" and "dx" it gives
		// -9.8. It fails with the event text if the name is missing.
		Matcher m = Pattern.compile(name + "=(-?[0-9.]+)").matcher(event);
		assertTrue(event, m.find());
		return Float.parseFloat(m.group(1));
	}

	/** waits for each event, each after the one before */
	static void expect(TvStandIn tv, String... events) throws Exception {
		int from = 0;
		for (String e : events) {
			// This first waits up to 3 s for the event anywhere in the list. The ordered check
			// follows.
			assertNotNull("TV event " + e + " in " + tv.events(), tv.awaitEvent(e, 3000));
			int at = -1;
			List<String> all;
			long end = System.currentTimeMillis() + 3000;
			do {
				all = tv.events();
				// The scan starts just past the last match, so repeated events are each matched to
				// a different entry. Matching is by substring.
				for (int i = from; i < all.size() && at < 0; i++) {
					if (all.get(i).contains(e)) {
						at = i;
					}
				}
			} while (at < 0 && System.currentTimeMillis() < end && sleep());
			assertFalse(e + " after the events before it: " + all, at < 0);
			// Later expected events are searched only after this match, which enforces the order.
			from = at + 1;
		}
	}

	/** how many events so far contain the text */
	static int count(TvStandIn tv, String part) {
		int n = 0;
		for (String e : tv.events()) {
			if (e.contains(part)) {
				n++;
			}
		}
		return n;
	}

	private static boolean sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Returning false stops the polling loop in expect at once.
			return false;
		}
		return true;
	}
}
