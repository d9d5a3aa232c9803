/*
 * Collects the data elements of a JFace tree viewer's existing items by walking the SWT tree
 * depth-first. Each parent comes before its children and siblings keep their item order, so the
 * array lists elements top to bottom as the tree's rows are laid out.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Viewer helpers.
 */
public class ViewerUtils {

	private ViewerUtils() {
	}

	/**
	 * Returns the elements the tree currently shows: those of its items that exist, that is the
	 * elements that pass the viewer's filters and whose parents have been expanded.
	 */
	public static Object[] getVisibleElements(TreeViewer viewer) {
		List<Object> elements = new ArrayList<Object>();
		addElements(viewer.getTree().getItems(), elements);
		return elements.toArray();
	}

	private static void addElements(TreeItem[] items, List<Object> elements) {
		for (TreeItem item : items) {
			// a collapsed parent's children may be dummy items without data
			if (item.getData() != null) {
				elements.add(item.getData());
				// Children are visited right after their parent. Items without data are skipped
				// and not descended into.
				addElements(item.getItems(), elements);
			}
		}
	}
}
