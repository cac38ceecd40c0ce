/*
 * Built on the thread whose looper should get results, after CameraManager.openDriver; the
 * constructor starts the preview and the first frame and focus requests. Only one frame is in
 * flight at a time: each decode answer triggers the next request, and decode_succeeded stops the
 * loop until a new handler is made. previewing, shared by the focus and decode branches, decides
 * whether focus keeps repeating.
 */
package com.pelranor.mobconnector.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.activity.CaptureActivity;
import com.pelranor.mobconnector.camera.CameraManager;
import com.pelranor.mobconnector.view.ViewfinderResultCallback;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the decode loop of the capture screen: each preview frame goes to a decode thread; a result
 * comes back as R.id.decode_succeeded (to CaptureActivity.handleDecode), no result as
 * R.id.decode_failed (ask for the next frame). Auto focus repeats while the preview runs.
 */
public final class CaptureHandler extends Handler {

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader multiFormatReader;
	private boolean previewing;

	public CaptureHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable hints = new Hashtable();
		// An empty or null format list adds no POSSIBLE_FORMATS hint, so the reader tries all its
		// formats.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Possible result points found while decoding go to the viewfinder through this callback.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultCallback(activity.getViewfinderView()));
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		// Decoding runs on its own looper thread so the camera frames never block the handler's
		// thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		// startPreview must come before the requests, because requestPreviewFrame and
		// requestAutoFocus do nothing unless the preview is running.
		CameraManager.get().startPreview();
		previewing = true;
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		// Focus results come back to this handler, which asks again in handleMessage while
		// previewing stays true.
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		activity.drawViewfinder();
	}

	/** On the decode thread: one frame, cropped to the framing rect. */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Clears the reader's per-decode state after every frame, whether it decoded or not.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			// The thumbnail is the cropped luminance area, turned into a bitmap that travels with
			// the result under "barcode_bitmap".
			int[] pixels = source.renderThumbnail();
			Bitmap barcode = Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			// obtainMessage on this handler sends the answer back to the handler's own thread, not
			// the decode thread.
			Message message = obtainMessage(R.id.decode_succeeded, rawResult);
			message.getData().putParcelable("barcode_bitmap", barcode);
			message.sendToTarget();
		} else {
			obtainMessage(R.id.decode_failed).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			if (previewing) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.decode_succeeded) {
			// Clearing previewing ends the focus loop, and no new frame is requested after a
			// result.
			previewing = false;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
		} else if (message.what == R.id.decode_failed) {
			previewing = true;
			// Asks for exactly one more frame, which keeps the decode loop running one frame at a
			// time.
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/** Stops the preview and the decode thread, and drops results still queued. */
	public void quitSynchronously() {
		// previewing is cleared first, so a focus message still queued does not ask for another
		// focus.
		previewing = false;
		CameraManager.get().stopPreview();
		// quit() drops the messages still waiting on the decode looper; join() then waits for a
		// decode already running to finish, and an interrupt ends that wait early.
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		// A decode that finished before the join may already have posted an answer here; these
		// removals drop it along with pending focus messages.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

}
