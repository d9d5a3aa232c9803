/*
 * Gives both tool tip callbacks an empty body, so a listener can override only the one it needs.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import org.eclipse.swt.events.SelectionEvent;

/**
 * An {@link ISLSToolTipListener} whose methods do nothing, for subclasses to override.
 */
public class SLSToolTipAdapter implements ISLSToolTipListener {

	@Override
	public void popupClicked(SLSToolTip popup, SelectionEvent e) {
	}

	@Override
	public void popupDisposed(SLSToolTip popup, boolean clicked) {
	}
}
