/*
 * Null-tolerant emptiness checks, in which a string of only spaces counts as not empty.
 */
package com.solratra.baselib.utils;

/**
 * String checks.
 */
public final class StringUtils {

	/** true for null or "" */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
