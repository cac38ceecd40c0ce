/*
 * Scans a code with the camera and shows the decoded text in a dialog. The camera opens only when
 * onResume has run and a preview surface exists. onResume opens it at once if hasSurface is
 * already true; otherwise it registers for surfaceCreated, which opens it. initCamera then creates
 * the CaptureHandler returned by getHandler. onPause stops that handler and closes the camera
 * driver, so each resume builds a new one. handleDecode takes a Result and an optional bitmap,
 * beeps, vibrates and shows a dialog.
 */
package com.pelranor.mobconnector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.camera.CameraManager;
import com.pelranor.mobconnector.decoding.CaptureHandler;
import com.pelranor.mobconnector.decoding.InactivityTimer;
import com.pelranor.mobconnector.view.ViewfinderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {


	
	private CaptureHandler captureHandler;

	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	/**
	 * Passed unchanged to CaptureHandler. Both fields start null, and onResume sets them to null
	 * again, so the handler always receives null for both.
	 */
	private Vector decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on each resume from the ringer mode, so silent or vibrate mode turns the beep
	 * off.
	 */
	private boolean playBeep;
	/**
	 * Set to true on every resume, and nothing here sets it to false.
	 */
	private boolean vibrate;
	private final MediaPlayer.OnCompletionListener beepListener = new LoopPlaybackListener(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		// CameraManager.init must run before CameraManager.getInstance is used in initCamera and
		// onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers were required for camera preview surfaces on old Android releases;
			// newer releases ignore this setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// The player is built only when missing and is kept across pauses until onDestroy. If the
		// raw beep fails to load with an IOException, the player is released and set back to null.
		// handleDecode then skips the beep, and the next resume tries to load it again.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The handler is stopped before the camera driver closes. Nulling it lets initCamera
		// create a fresh one on the next resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled and the beep player released before the superclass teardown.
		inactivityTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * The beep needs both playBeep and a loaded player. The vibration lasts 200 milliseconds.
	 */
	public final void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A null barcode bitmap leaves the dialog without an icon; otherwise the bitmap is wrapped
		// as the icon.
		if (barcode == null) {
			builder.setIcon(null);
		} else {
			Drawable drawable = new BitmapDrawable(barcode);
			builder.setIcon(drawable);
		}
		builder.setTitle("\u0268\ufffd\ufffd\ufffd\ufffd");
		builder.setMessage(result.getText());
		// The negative button gets an OpenUrlClickListener holding the result, and the positive
		// button a FinishClickListener.
		builder.setNegativeButton("\u0237\ufffd\ufffd",
				new OpenUrlClickListener(this, result));
		builder.setPositiveButton("\u0221\ufffd\ufffd", new FinishClickListener(this));
		builder.create().show();
	}

	public final Handler getHandler() {
		return captureHandler;
	}

	public final void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera twice. surfaceDestroyed
		// clears it, so the next surface opens the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// An IOException or RuntimeException from openDriver ends the method quietly with no
		// handler created, so no decoding starts until the next attempt.
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Keeps a single handler while the camera stays open.
		if (captureHandler == null)
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
	}

}
