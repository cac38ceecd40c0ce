package com.pelranor.mobconnector.activity;

import static com.pelranor.mobconnector.activity.Touches.expect;
import static com.pelranor.mobconnector.activity.Touches.touch;
import static com.pelranor.mobconnector.activity.Touches.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.pelranor.mobconnector.Phone;
import com.pelranor.mobconnector.R;
import com.pelranor.stubs.tv.TvStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The air mouse: gyroscope readings move the cursor, the mouse button drags; menu, home and back keys. */
@RunWith(RobolectricTestRunner.class)
public class SkyMouseActivityTest {
	@Rule
	public final Phone.Rule phone = new Phone.Rule();
	private TvStandIn tv;
	/**
	 * Shadow of the application's SensorManager. It is used to add gyroscopes, push readings to
	 * registered listeners and check who is registered.
	 */
	private ShadowSensorManager sensors;

	@Before
	public void setUp() throws Exception {
		tv = phone.tv();
		Phone.connect(tv);
		sensors = Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** a rotation reading of x and z, rad/s */
	private void turn(Sensor gyro, float x, float z) {
		// The y component is fixed at 0, so only x and z reach the listener.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] { x, 0, z }).build());
	}

	@Test
	public void gyroReadingsMoveTheCursorAndTheMouseButtonDrags() throws Exception {
		// The gyroscope has to be added before the activity is built. The last test shows that a
		// screen created without one shows the warning and registers no listener.
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		sensors.addSensor(gyro);
		SkyMouseActivity a = Robolectric.buildActivity(SkyMouseActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.noGyroWarning).getVisibility());
		// two readings make one move: each axis summed, turned and scaled by 2 g; under 0.15 counts as none
		turn(gyro, 0.2f, 0.3f);
		turn(gyro, 0.1f, 0.2f);
		// awaitEvent gives null when nothing matching arrives within 3 s, hence the assertNotNull.
		String move = tv.awaitEvent("mouse move", 3000);
		assertNotNull(move);
		// For dx, z sums to 0.3 + 0.2 = 0.5, which is negated and scaled by 19.6 to give -9.8.
		assertEquals(-0.5f * 19.6f, value(move, "dx"), 0.01);
		assertEquals(-0.2f * 19.6f, value(move, "dy"), 0.01);

		View button = a.findViewById(R.id.gryoToggleIcon);
		// Holding the button down makes the next two readings arrive as a drag instead of a move.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		// For the drag, x sums to -2, which is negated and scaled by 19.6 to give dy = 39.2. z
		// sums to 0, so dx = 0.
		turn(gyro, -1, 0);
		turn(gyro, -1, 0);
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		a.findViewById(R.id.menuButton).performClick();
		a.findViewById(R.id.homeButton).performClick();
		a.findViewById(R.id.backButton).performClick();
		// 82, 3 and 4 are Android's menu, home and back key codes. Each click must send its down
		// and then its up, after the drag.
		expect(tv, "mouse click down", "mouse drag dx=0 dy=39.2", "mouse click up", "key down 82", "key up 82",
				"key down 3", "key up 3", "key down 4", "key up 4");
	}

	@Test
	public void aCancelledTouchReleasesTheMouseButton() throws Exception {
		// No gyroscope is added here, so the panel hides the button. The touches are dispatched
		// straight to the view anyway.
		View button = Robolectric.buildActivity(SkyMouseActivity.class).setup().get().findViewById(R.id.gryoToggleIcon);
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		// A cancelled gesture must send the click up just as a lifted finger would, or the TV
		// would stay in a held button.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 5));
		expect(tv, "mouse click down", "mouse click up");
	}

	@Test
	public void theGyroscopeIsReleasedWhileTheScreenIsHidden() throws Exception {
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		sensors.addSensor(gyro);
		ActivityController<SkyMouseActivity> c = Robolectric.buildActivity(SkyMouseActivity.class).setup();
		c.pause().stop();
		// hasListener with no sensor given checks every sensor, so the activity must have
		// unregistered completely once it is stopped.
		assertFalse(sensors.hasListener(c.get()));
		// restart has to come before resume, as the activity lifecycle requires. The listener must
		// then be back on this particular gyroscope.
		c.restart().resume();
		assertTrue(sensors.hasListener(c.get(), gyro));
	}

	@Test
	public void withoutAGyroscopeThePanelSaysSoAndNothingIsSent() throws Exception {
		SkyMouseActivity a = Robolectric.buildActivity(SkyMouseActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.noGyroWarning).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gryoToggleIcon).getVisibility());
		// With no gyroscope present, not even a listener is registered, so no reading can ever be
		// sent.
		assertTrue(sensors.getListeners().isEmpty());
	}
}
