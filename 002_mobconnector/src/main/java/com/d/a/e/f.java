package com.d.a.e;

/**
 * String checks.
 */
public final class f {

	/** isEmpty: true for null or "" */
	public static boolean a(String s) {
		return s == null || s.length() == 0;
	}

	/** isNotEmpty */
	public static boolean b(String s) {
		return !a(s);
	}
}
