/*
 * Serializable bean filled through setters only, for one gesture's action, phone position, key
 * value, pointer count and repeat; multiplier, targetX and targetY are held as strings, not
 * numbers.
 */
package com.pelranor.mobconnector.bean;

import java.io.Serializable;

/**
 * A gesture ("gesture" entry) of a game layout.
 */
public class GestureInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A String here, unlike the int id of ControlItem.
	 */
	private String id;
	private int type;
	private int action;
	private int mobX;
	private int mobY;
	private int keyValue;
	private String memo;
	private String multiplier;
	private String targetX;
	private String targetY;
	private int pointerNum;
	private int repeat;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setMobX(int mobX) {
		this.mobX = mobX;
	}

	public void setMobY(int mobY) {
		this.mobY = mobY;
	}

	public void setKeyValue(int keyValue) {
		this.keyValue = keyValue;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMultiplier(String multiplier) {
		this.multiplier = multiplier;
	}

	public void setTargetX(String targetX) {
		this.targetX = targetX;
	}

	public void setTargetY(String targetY) {
		this.targetY = targetY;
	}

	public void setPointerNum(int pointerNum) {
		this.pointerNum = pointerNum;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
}
