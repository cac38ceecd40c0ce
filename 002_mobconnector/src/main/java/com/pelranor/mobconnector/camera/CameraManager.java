/*
 * One process-wide instance, made by init and read through get or getInstance, which both return
 * null before init. Calls go in order: openDriver, startPreview, frame and focus requests,
 * stopPreview, closeDriver. Screen and preview sizes captured at open drive both framing rects,
 * which stay cached until closeDriver clears them.
 */
package com.pelranor.mobconnector.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera for the QR capture screen: opens it on the preview surface, runs the preview,
 * hands single preview frames and auto-focus results to handlers, and gives the framing rect the
 * viewfinder draws and the decoder crops.
 */
public final class CameraManager {

	/**
	 * Clamp bounds, in screen pixels, for the scan frame built by getFramingRect.
	 */
	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 480;
	private static final int MAX_FRAME_HEIGHT = 360;
	/**
	 * Wait between one focus result and the message that asks for the next focus.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Set by the first init only; later init calls with another Context are ignored.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public static CameraManager getInstance() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() with no id opens the first back-facing camera and returns null when
			// there is none, which becomes the IOException below.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			// A second openDriver while the camera is open does nothing, so the first holder and
			// the sizes read then remain in use.
			camera.setPreviewDisplay(holder);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
			Camera.Size size = camera.getParameters().getPreviewSize();
			cameraResolution = new Point(size.width, size.height);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// previewing and both rects are reset, so the next open starts cleanly and recomputes
			// the rects from new sizes.
			previewing = false;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot frame request, so no frame message arrives after the
			// preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what, with width and height in arg1/arg2. */
	public void requestPreviewFrame(final Handler handler, final int what) {
		// When the camera is closed or not previewing, nothing is requested and the handler never
		// gets a frame for this call.
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					if (handler != null) {
						// arg1 and arg2 are the preview size read at open, not sizes taken from
						// this frame.
						handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
					}
				}
			});
		}
	}

	/** Focuses once; message what reaches handler a little later, to ask for the next focus. */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// autoFocus throws RuntimeException on cameras without auto focus; the catch means no
			// focus message is sent and the focus loop ends.
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						if (handler != null) {
							handler.sendMessageDelayed(handler.obtainMessage(what, Boolean.valueOf(success)), AUTO_FOCUS_INTERVAL_MS);
						}
					}
				});
			} catch (RuntimeException e) {
				// cameras without auto focus
			}
		}
	}

	/** The centred scan frame in screen coordinates, or null before the camera is open. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			// Example: a 1080x1920 screen gives width min(480, 810) = 480 and height min(360,
			// 1440) = 360, offsets 300 and 780, so Rect(300, 780, 780, 1140); a 240x320 screen
			// gets width raised to 240 and height 240.
			int width = Math.max(MIN_FRAME_WIDTH, Math.min(MAX_FRAME_WIDTH, screenResolution.x * 3 / 4));
			int height = Math.max(MIN_FRAME_HEIGHT, Math.min(MAX_FRAME_HEIGHT, screenResolution.y * 3 / 4));
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
		}
		return framingRect;
	}

	/** The framing rect in preview-frame coordinates. */
	private Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			Rect rect = new Rect(frame);
			// Multiplying before dividing keeps integer precision. Example: screen 1080x1920 and
			// preview 1920x1080 turn Rect(300, 780, 780, 1140) into left 533, right 1386, top 438,
			// bottom 641, each rounded down.
			rect.left = rect.left * cameraResolution.x / screenResolution.x;
			rect.right = rect.right * cameraResolution.x / screenResolution.x;
			rect.top = rect.top * cameraResolution.y / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/** The part of a YUV preview frame inside the framing rect (the whole frame if there is none). */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		// A rect that reaches past the given frame size would be out of range for the luminance
		// source, so the whole frame is used instead.
		if (rect == null || rect.right > width || rect.bottom > height) {
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}

}
