/*
 * Shows a remote-control dialog and sends every touch on it to a remote device as a multi-touch
 * event. The constructor works out how much larger or smaller the remote screen is than this
 * display, inflates the layout and resizes several of its controls. On each touch, onTouchEvent
 * rebuilds the shared pointers list, sorts it by pointer id and scales each position to remote
 * coordinates. It then passes the event to MyJniManager with the device's ip, port and touch mode.
 * The context must be an Activity, since it is cast to one.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.Pointer;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MultiTouchDialog extends Dialog {
	private DeviceInfo2 info;
	private Context context;
	/**
	 * Refilled from scratch on every touch event, so it only ever holds the pointers of the
	 * current event.
	 */
	private List pointers;
	private float scaleX;
	private float scaleY;

	public MultiTouchDialog(Context context, DeviceInfo2 info) {
		super(context, R.style.dialog);
		this.context = context;
		this.info = info;
		int scrWidth = info.getScreenWidth();
		int scrHeight = info.getScreenHeight();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Remote size divided by local size. For example, a 1920-wide remote and a 960-wide
		// display give 2.0, so a local x of 100 is sent as 200.
		scaleX = 1.0f * scrWidth / screenWidth;
		scaleY = 1.0f * scrHeight / screenHeight;
		View mLayout = View.inflate(context, R.layout.dialog_remote, null);
		float scaleWidth = ScreenUtil.getWidthScale((Activity) context);
		float scaleContentHeight = ScreenUtil
				.getContentHeightScale((Activity) context);
		ImageView mousekey = (ImageView) mLayout.findViewById(R.id.mousekey);
		DrawableCenterTextView pgup = (DrawableCenterTextView) mLayout
				.findViewById(R.id.playpre);
		ImageView mouse = (ImageView) mLayout.findViewById(R.id.mouseimg);
		TextView volup = (TextView) mLayout.findViewById(R.id.volup);
		ImageView full = (ImageView) mLayout.findViewById(R.id.full);
		ImageView voldown = (ImageView) mLayout.findViewById(R.id.voldown);
		TextView pgdn = (TextView) mLayout.findViewById(R.id.playnext);
		// Each control is resized by the display's width and content-height scale factors from
		// ScreenUtil.
		ViewScaler.scaleLayout(mousekey, scaleWidth, scaleContentHeight);
		ViewScaler.scaleLayout(pgup, scaleWidth, scaleContentHeight);
		ViewScaler.scaleLayout(mouse, scaleWidth, scaleContentHeight);
		ViewScaler.scaleLayout(volup, scaleWidth, scaleContentHeight);
		ViewScaler.scaleLayout(full, scaleWidth, scaleContentHeight);
		ViewScaler.scaleLayout(voldown, scaleWidth, scaleContentHeight);
		ViewScaler.scaleLayout(pgdn, scaleWidth, scaleContentHeight);
		pointers = new ArrayList();
		this.setContentView(mLayout);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// getAction keeps the pointer-index bits, so pointer down and up actions reach the remote
		// in that combined form.
		int action = event.getAction();
		int pCount = event.getPointerCount();
		pointers.clear();
		for (int i = 0; i < pCount; i++) {
			int id = event.getPointerId(i);
			float x = event.getX(i);
			float y = event.getY(i);
			pointers.add(new Pointer(id, x, y));
		}

		if (pointers != null && pointers.size() != 0) {
			// Pointers are sorted by id, so the order sent does not depend on the event's pointer
			// index order.
			Collections.sort(pointers, new PointerIdComparator());
			Pointer point[] = new Pointer[pointers.size()];
			// map local touch coordinates to the remote screen
			for (int i = 0; i < pointers.size(); i++) {
				point[i] = new Pointer();
				point[i].id = ((Pointer) pointers.get(i)).id;
				point[i].x = ((Pointer) pointers.get(i)).x * scaleX ;
				point[i].y = ((Pointer) pointers.get(i)).y * scaleY ;
			}
			
			MyJniManager.getInstance().sendMutiEvent(info.getIp(),
					info.getPort(), info.getTouchMode(), action,
					pointers.size(), point);
		}

		return super.onTouchEvent(event);
	}
}
