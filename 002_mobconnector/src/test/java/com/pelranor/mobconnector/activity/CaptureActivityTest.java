/*
 * Runs CaptureActivity under Robolectric with a shadowed camera, media player and vibrator. The
 * first test raises the preview surface by hand and feeds the camera a rendered QR frame of the
 * preview size. It then checks the beep, the 200 ms vibration, the result dialog and the view
 * intent that the negative button fires. The second test calls handleDecode directly and checks
 * that the positive button only finishes the screen.
 */
package com.pelranor.mobconnector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelranor.launch.Host;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.camera.CameraManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

/** QR capture: camera frames decoded through the decode handler and ZXing, beep, vibration, the result dialog. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private static final String SCANNED = "http://mobile-connector.example/lead.html";

	@Test
	public void aQrCodeInTheCameraFrameBeepsVibratesAndItsUrlOpens() throws Exception {
		MediaPlayer[] beep = new MediaPlayer[1];
		// Giving every media source a 200 ms duration lets the shadowed player prepare, so the
		// beep can actually start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Keeps the player the activity creates for the beep, so the test can later check that it
		// is playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = player);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();

		// the preview surface comes up
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// The fake surface holder fires no callbacks by itself, so each registered callback is
		// told the surface exists; only after this do the handler and framing rectangle checked
		// below exist.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertNotNull(capture.getHandler());
		assertNotNull(CameraManager.get().getFramingRect());

		// the camera delivers the frame it was asked for
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame is built at the camera's own preview size, so its dimensions agree with the
		// parameters the decode path reads.
		shadowOf(camera).invokePreviewCallback(Host.qrFrame(SCANNED, size.width, size.height));
		// Decoding finishes asynchronously, so the test waits for the result dialog instead of
		// asserting at once.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertTrue(beep[0].isPlaying());
		Vibrator vibrator = (Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, ((ShadowVibrator) Shadow.extract(vibrator)).getMilliseconds());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(SCANNED, ((TextView) result.findViewById(android.R.id.message)).getText().toString());

		// the button that opens the text (its label is the garbled "confirm" of the code)
		result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(SCANNED, open.getDataString());
		// Opening the text also finishes the capture screen.
		assertTrue(capture.isFinishing());
	}

	@Test
	public void theOtherButtonOfTheResultOnlyCloses() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Calling handleDecode with no barcode image skips the camera path entirely, so only the
		// dialog and its buttons are under test.
		capture.handleDecode(new Result(SCANNED, null, null, BarcodeFormat.QR_CODE), null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
