/*
 * Holds one extra option as a numeric code, a string value and a unit; only the value can be read
 * back.
 */
package com.pelranor.mobconnector.bean;

import java.io.Serializable;

public final class Option implements Serializable {
	private int code;
	private String value;
	private String unit;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setUnit(String s) {
		unit = s;
	}
}
