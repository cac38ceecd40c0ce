/*
 * Describes one on-screen control of a game layout: its image source, label, text, action,
 * position, size, rotation and alpha, plus the Android View shown for it. Two methods adapt it to
 * a device. scaleToScreen maps a position from a 1920x1080 layout to real pixels, and
 * scaleToBounds sizes the control and its bitmap from an image file chosen by game id and index.
 */
package com.pelranor.mobconnector.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.pelranor.mobconnector.util.FileUtils2;

import java.io.File;
import java.io.Serializable;

public final class ViewInfo implements Serializable {
	public static int designWidth = 1280;
	public static int designHeight = 720;		
	private int depth;
	private String tag;
	private int index;
	private String label;
	private String text;
	private String resName;
	private String imageUrl;
	private String action;
	private int posX;
	private int posY;
	private int width;
	private int height;
	private int rotation;
	private int alpha;
	private int bitmapWidth;
	private int bitmapHeight;
	private View view;

	public View getView() {
		return view;
	}
	
	// Reads only the image bounds and scales the bitmap and view sizes.
	public void scaleToBounds(float scaleX, float scaleY, GameInfo game) {
		// With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without loading
		// pixels, so measuring the image costs no bitmap memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The file is looked up by the game's id and this control's index, so setIndex must be
		// called before scaling.
		File file = FileUtils2.getImageFile(String.valueOf(game.getGameId()), String.valueOf(index));
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// The image's own size and the stored width and height are scaled separately. For example,
		// a 200x100 image with scales 0.5 and 0.5 gives bitmap 100x50. A second call recomputes
		// the bitmap size from the file but halves width and height again, since those are
		// overwritten in place.
		bitmapWidth = (int) (options.outWidth * scaleX);
		bitmapHeight = (int) (options.outHeight * scaleY);
		width = (int) (width * scaleX);
		height = (int) (height * scaleY);
		// A bounds-only decode returns no bitmap, so this check normally finds null and recycles
		// nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	// Positions are given for a 1920x1080 layout.
	public void scaleToScreen(int screenWidth, int screenHeight) {
		// The casts truncate toward zero. On a 1280x720 screen, posX 960 becomes 640 and posY 540
		// becomes 360. The fields are rewritten, so calling this twice scales the position twice.
		posX = (int) (screenWidth * 1.0f / 1920 * posX);
		posY = (int) (screenHeight * 1.0f / 1080 * posY);
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public int getBitmapWidth() {
		return bitmapWidth;
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public int getBitmapHeight() {
		return bitmapHeight;
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getIndex() {
		return index;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public int getDepth() {
		return depth;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public int getHeight() {
		return height;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getPosX() {
		return posX;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getPosY() {
		return posY;
	}

	public String getText() {
		return text;
	}
}
