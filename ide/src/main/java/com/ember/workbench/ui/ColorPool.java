/*
 * Each constant creates one SWT Color from its RGB values on the first color() call and returns
 * that same object from then on.
 */
package com.ember.workbench.ui;

import org.eclipse.swt.graphics.Color;

/**
 * Shared colours, created once on first use. They need no display and are never disposed.
 */
public enum ColorPool {

	RED(255, 0, 0);

	private final int red;

	private final int green;

	private final int blue;

	private Color color;

	ColorPool(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Synchronized on the constant, so concurrent first calls still share one Color.
	 */
	public synchronized Color color() {
		if (color == null) {
			color = new Color(red, green, blue);
		}
		return color;
	}
}
