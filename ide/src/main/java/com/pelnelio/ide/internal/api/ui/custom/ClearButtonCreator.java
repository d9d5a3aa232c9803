/*
 * Builds a flat one-item tool bar holding a push item with the workbench's shared clear icon, and
 * runs the given action each time the item is pressed.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Creates the small "clear" button shown beside filter fields.
 */
public class ClearButtonCreator {

	/**
	 * Private, so no instance is made; the static method is the only entry point.
	 */
	private ClearButtonCreator() {
	}

	/**
	 * Adds a flat clear button to the parent that runs the action when pressed.
	 */
	public static void createClearButton(Composite parent, final Runnable action) {
		// No layout data is set here, so the caller's layout decides where the tool bar goes.
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_CLEAR));
		item.setToolTipText("Clear"); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
	}
}
