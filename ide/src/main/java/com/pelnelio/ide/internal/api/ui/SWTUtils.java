/*
 * Static SWT helpers. They find a shell for dialogs from any thread, build a flat image button,
 * and apply a mouse listener or the enabled state to a whole control tree. The tree methods walk
 * getChildren recursively, so they reach only the controls that exist at the time of the call.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.Pair;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * SWT helpers.
 */
public class SWTUtils {

	private SWTUtils() {
	}

	/**
	 * Returns the active shell of the display, or else the shell of the active workbench window,
	 * or null. Other threads get it from the UI thread.
	 */
	public static Shell getActiveShell() {
		// No current display means a non-UI thread; the method then calls itself inside syncExec,
		// where a current display exists, and waits for the result.
		if (Display.getCurrent() == null) {
			// A one-element array lets the lambda write a result that this thread reads
			// afterwards.
			Shell[] shell = new Shell[1];
			Display.getDefault().syncExec(() -> shell[0] = getActiveShell());
			return shell[0];
		}
		Shell shell = Display.getDefault().getActiveShell();
		// The display has no active shell when none of the application's shells has focus, so the
		// active workbench window's shell is the fallback.
		if (shell == null && PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				shell = window.getShell();
			}
		}
		return shell;
	}

	/**
	 * Creates a flat push button that shows an image, and another image while the pointer is over
	 * it.
	 *
	 * @return the tool bar holding the button (the control to lay out) and the button itself
	 */
	public static Pair<ToolBar, ToolItem> createImageButton(Composite parent, Image image, Image hotImage,
			String toolTipText) {
		// The ToolBar is the control the caller lays out; NO_FOCUS keeps the button out of
		// keyboard focus traversal.
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(image);
		item.setHotImage(hotImage);
		item.setToolTipText(toolTipText);
		return new Pair<ToolBar, ToolItem>(toolBar, item);
	}

	/**
	 * Adds the listener to the composite and to all its descendants.
	 */
	public static void recursiveAddMouseListenerToComposite(Composite composite, MouseListener listener) {
		composite.addMouseListener(listener);
		for (Control child : composite.getChildren()) {
			if (child instanceof Composite) {
				// The recursion adds the listener to the child composite itself before its
				// children, so it is not added here as well.
				recursiveAddMouseListenerToComposite((Composite) child, listener);
			} else {
				child.addMouseListener(listener);
			}
		}
	}

	/**
	 * Enables or disables the control and all its descendants.
	 */
	public static void setEnabledFull(Control control, boolean enabled) {
		// Parents are set before children, and every descendant gets the state itself, so each
		// one's own getEnabled reports it.
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabledFull(child, enabled);
			}
		}
	}
}
