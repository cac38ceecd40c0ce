/*
 * Draws a barcode-scanner overlay around the framing rectangle taken from CameraManager on every
 * draw: a mask outside the frame and, inside it, either the captured result bitmap or a border, a
 * dashed laser line and candidate result points. addPossibleResultPoint() gathers points between
 * frames. Each draw shows the newest batch as large opaque dots and the previous batch as small
 * half-transparent dots, then starts a new empty set. While no result bitmap is set, only the
 * frame region is redrawn every 100 ms to keep this moving; clearResultBitmap() returns to that
 * mode. Nothing is drawn while the framing rect is null.
 */
package com.pelranor.mobconnector.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class ViewfinderView extends View {

	private final Paint maskPaint = new Paint();

	private final int maskColor;

	private final int resultColor;

	private Paint linePaint = new Paint();

	private final int frameColor;

	private final int laserColor;

	private final int pointColor;

	private int scanY;

	private int scanBottom;

	/**
	 * Set on the first draw with a frame, so the laser starts from that frame's top.
	 */
	boolean scanInitialized;

	/**
	 * The alpha rises from 0 to 255 and falls back over eight steps, one step per drawn frame, so
	 * the laser pulses.
	 */
	private static final int[] alphaTable = new int[] { 0, 64, 128, 192, 255, 192, 128, 64, };

	private int alphaIndex;

	/**
	 * Newest batch of candidate points; after each draw that shows it, it is replaced with an
	 * empty set.
	 */
	private Collection possibleResultPoints;

	/**
	 * Previous batch, or null when the last draw had no new points.
	 */
	private Collection lastPossibleResultPoints;

	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		pointColor = resources.getColor(R.color.possible_result_points);
		alphaIndex = 0;
		possibleResultPoints = new HashSet(5);
	}

	public final void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public final void addPossibleResultPoint(ResultPoint resultPoint) {
		possibleResultPoints.add(resultPoint);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		if (frame != null) {
			if (!scanInitialized) {
				scanInitialized = true;
				scanY = frame.top;
				scanBottom = frame.bottom;
			}
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			// The mask takes the result colour while a bitmap is shown.
			maskPaint.setColor(resultBitmap != null ? resultColor : maskColor);
			canvas.drawRect(0, 0, width, frame.top, maskPaint);
			// The four strips cover the top, left, right and bottom; the +1 keeps the frame's
			// right and bottom edges inside the frame, e.g. frame.right 400 starts the right strip
			// at 401.
			canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1,
					maskPaint);
			canvas.drawRect(frame.right + 1, frame.top, width,
					frame.bottom + 1, maskPaint);
			canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);
			if (resultBitmap != null) {
				// Full alpha makes the bitmap draw opaque, whatever alpha the mask colour carried.
				maskPaint.setAlpha(255);
				canvas.drawBitmap(resultBitmap, frame.left, frame.top,
						maskPaint);
			} else {
				maskPaint.setColor(frameColor);
				// The border is about 2 px thick on each side.
				canvas.drawRect(frame.left, frame.top, frame.right + 1,
						frame.top + 2, maskPaint);
				canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,
						frame.bottom - 1, maskPaint);
				canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,
						frame.bottom - 1, maskPaint);
				canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,
						frame.bottom + 1, maskPaint);
				linePaint.setColor(laserColor);
				linePaint.setAlpha(alphaTable[alphaIndex]);
				alphaIndex = (alphaIndex + 1) % alphaTable.length;
				// The line moves down 5 px per frame and wraps to the top. For example, with top
				// 100 and bottom 300 a pass takes 40 frames, about 4 seconds at the 100 ms repaint
				// rate.
				scanY += (6 - 1);
				if (scanY >= frame.bottom) {
					scanY = frame.top;
				}
				// Dashes are 5 px on and 2 px off, starting at phase 1.
				DashPathEffect mDashPath = new DashPathEffect(new float[] { 5,
						2, 5, 2 }, 1);
				linePaint.setPathEffect(mDashPath);
				// The end points differ by 3 px in y, so the line has a slight slope.
				canvas.drawLine(frame.left + 2, scanY - 1, frame.right - 1,
						scanY + 2, linePaint);
				Collection currentPossible = possibleResultPoints;
				Collection currentLast = lastPossibleResultPoints;
				// When nothing new arrived, the old batch is dropped; otherwise the current set
				// becomes the previous batch and a fresh set collects new points.
				if (currentPossible.isEmpty()) {
					lastPossibleResultPoints = null;
				} else {
					possibleResultPoints = new HashSet(5);
					lastPossibleResultPoints = currentPossible;
					maskPaint.setAlpha(0xFF);
					maskPaint.setColor(pointColor);
					Iterator iterator = currentPossible.iterator();
					while (iterator.hasNext()) {
						ResultPoint point = (ResultPoint) iterator.next();
						// Points are taken relative to the frame, so each one is offset by the
						// frame's left and top.
						canvas.drawCircle(frame.left + point.getX(), frame.top
								+ point.getY(), 6, maskPaint);
					}
				}
				if (currentLast != null) {
					// The previous batch is drawn at radius 3 and alpha 0x7F, smaller and fainter
					// than the newest batch.
					maskPaint.setAlpha(0x7F);
					maskPaint.setColor(pointColor);
					Iterator iterator = currentLast.iterator();
					while (iterator.hasNext()) {
						ResultPoint point = (ResultPoint) iterator.next();
						canvas.drawCircle(frame.left + point.getX(), frame.top
								+ point.getY(), 3, maskPaint);
					}
				}
				// Only the frame rectangle is redrawn after 100 ms; while a result bitmap is set,
				// no redraw is scheduled.
				postInvalidateDelayed(100L, frame.left, frame.top, frame.right,
						frame.bottom);
			}
		}
	}

}
