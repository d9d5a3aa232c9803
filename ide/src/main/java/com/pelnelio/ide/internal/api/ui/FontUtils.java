/*
 * Measures text in a control's current font by creating a temporary GC, reading its metrics and
 * disposing it, so each measuring call allocates and frees a GC. createResizedFont instead builds
 * a new font from changed copies of the source font's data.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Font helpers: resized copies and sizes measured in a control's font.
 */
public class FontUtils {

	private FontUtils() {
	}

	/**
	 * Creates a copy of the font with another height and style. The caller owns the new font and
	 * must dispose it.
	 *
	 * @param height
	 *            the height in points
	 * @param style
	 *            SWT.NORMAL, SWT.BOLD and/or SWT.ITALIC
	 */
	public static Font createResizedFont(Font font, int height, int style) {
		FontData[] data = font.getFontData();
		// getFontData returns fresh copies, so changing their height and style leaves the source
		// font untouched; every entry is changed because a font can have several.
		for (FontData fd : data) {
			fd.setHeight(height);
			fd.setStyle(style);
		}
		return new Font(font.getDevice(), data);
	}

	/**
	 * Returns the width of the given number of average characters in the control's font.
	 */
	public static int getApproxWidth(Control control, int chars) {
		return Dialog.convertWidthInCharsToPixels(getFontMetrics(control), chars);
	}

	/**
	 * Returns the height of one line of text in the control's font.
	 */
	public static int getRowHeight(Control control) {
		return getFontMetrics(control).getHeight();
	}

	private static FontMetrics getFontMetrics(Control control) {
		GC gc = new GC(control);
		try {
			gc.setFont(control.getFont());
			return gc.getFontMetrics();
		} finally {
			gc.dispose();
		}
	}
}
