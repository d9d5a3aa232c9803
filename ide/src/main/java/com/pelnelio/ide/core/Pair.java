/*
 * Holds two values in final fields, with equality that tolerates nulls, so a pair can serve as a
 * map key.
 */
package com.pelnelio.ide.core;

import java.util.Objects;

/**
 * Two values held together; equal when both values are equal.
 */
public class Pair<T, U> {

	public final T first;

	public final U second;

	public Pair(T first, U second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// Objects.equals treats two nulls as equal, so (null, x) equals (null, x); hashCode mixes
		// the same two values to stay consistent with equals.
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
