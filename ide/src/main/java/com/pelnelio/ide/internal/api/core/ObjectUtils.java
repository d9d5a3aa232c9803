/*
 * Null-safe equality: two nulls are equal, and a null never equals a non-null.
 */
package com.pelnelio.ide.internal.api.core;

/**
 * Object helpers.
 */
public class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * @return true if both are null or <code>o1.equals(o2)</code>
	 */
	public static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
