/*
 * Mutable touch point whose public fields are set directly or by the three-argument constructor;
 * the no-argument one leaves id, x and y at 0.
 */
package com.pelranor.mobconnector.bean;

/**
 * One touch of a multi-touch event. The native side reads the fields id, x and y directly.
 */
public class Pointer {
	public int id;
	public float x;
	public float y;

	public Pointer() {
	}

	public Pointer(int id, float x, float y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}

	public int getId() {
		return id;
	}
}
