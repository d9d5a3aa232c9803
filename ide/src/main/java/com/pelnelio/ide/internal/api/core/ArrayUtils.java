/*
 * Provides a membership test that accepts a null array, plus copy helpers. The helpers build each
 * new array with the input's runtime component type through reflection, so a String[] stays a
 * String[] instead of becoming Object[].
 */
package com.pelnelio.ide.internal.api.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Helpers for arrays. The copying methods return a new array of the same component type.
 */
public class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * @return true if an element of the array equals the object
	 */
	public static boolean contains(Object[] array, Object object) {
		if (array == null) {
			return false;
		}
		for (Object element : array) {
			// Objects.equals lets both the array and the searched object hold nulls.
			if (Objects.equals(element, object)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a copy of the array with the element added at the end.
	 */
	public static <T> T[] copyAndAppend(T[] array, T element) {
		T[] copy = newArray(array, array.length + 1);
		System.arraycopy(array, 0, copy, 0, array.length);
		copy[array.length] = element;
		return copy;
	}

	/**
	 * Returns a copy of the array without the elements that equal the given one.
	 */
	public static <T> T[] copyAndRemove(T[] array, T element) {
		// Keeps the surviving elements in order; when nothing matches, the result is a copy of the
		// same length.
		List<T> kept = new ArrayList<T>(array.length);
		for (T t : array) {
			if (!Objects.equals(t, element)) {
				kept.add(t);
			}
		}
		return kept.toArray(newArray(array, kept.size()));
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] newArray(T[] like, int length) {
		// Uses the array's runtime class because T is erased, so the template array must not be
		// null.
		return (T[]) Array.newInstance(like.getClass().getComponentType(), length);
	}
}
