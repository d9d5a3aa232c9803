/*
 * Static helpers for placing controls in grid layouts. One builds indented grid data sized from
 * the control's font; the other hides a control and takes it out of its parent's layout in one
 * step.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Control;

/**
 * Grid layout helpers.
 */
public class LayoutUtils {

	/** Indent of nested rows, in average characters. */
	private static final int INDENT_CHARS = 2;

	private LayoutUtils() {
	}

	/**
	 * Returns a factory for grid data that fills and grabs the cell and is indented by two average
	 * characters of the given control's font.
	 */
	public static GridDataFactory createIndented(Control control) {
		// The horizontal indent is two average character widths from FontUtils, so it scales with
		// the font; the vertical indent is zero.
		return GridDataFactory.fillDefaults().grab(true, true).indent(FontUtils.getApproxWidth(control, INDENT_CHARS), 0);
	}

	/**
	 * Shows or hides the control and takes it into or out of its parent's layout. The caller lays
	 * the parent out afterwards.
	 */
	public static void setVisibleAndIncluded(Control control, boolean visible) {
		Object data = control.getLayoutData();
		// A control in a GridLayout parent that has no layout data gets fresh GridData, because
		// exclude exists only on a layout data object.
		if (data == null && control.getParent().getLayout() instanceof GridLayout) {
			data = new GridData();
			control.setLayoutData(data);
		}
		// Any other kind of layout data is left as it is, and only the visibility changes.
		if (data instanceof GridData) {
			((GridData) data).exclude = !visible;
		} else if (data instanceof RowData) {
			((RowData) data).exclude = !visible;
		}
		control.setVisible(visible);
	}
}
