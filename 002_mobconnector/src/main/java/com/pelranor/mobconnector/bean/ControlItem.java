/*
 * Serializable bean filled through setters with a joystick's id, name, type, centre, radius and
 * memo.
 */
package com.pelranor.mobconnector.bean;

import java.io.Serializable;

/**
 * A virtual joystick ("rockers" entry) of a game layout.
 */
public class ControlItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int type;
	private int centerX;
	private int centerY;
	private int radius;
	private String memo;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCenterX(int centerX) {
		this.centerX = centerX;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Only the centre can be read back: getX returns centerX and getY returns centerY, in the
	 * units the layout data gives, with no scaling here.
	 */
	public int getX() {
		return centerX;
	}

	public int getY() {
		return centerY;
	}
}
