package com.pelnelio.ide.internal.api.ui.custom;

import org.eclipse.swt.events.SelectionEvent;

/**
 * Told when the user clicks an {@link SLSToolTip} and when the tool tip goes away.
 */
public interface ISLSToolTipListener {

	/**
	 * The user clicked the tool tip; it closes right after.
	 */
	void popupClicked(SLSToolTip popup, SelectionEvent e);

	/**
	 * The tool tip has closed.
	 *
	 * @param popup
	 *            the tool tip, or null if none was shown
	 * @param clicked
	 *            whether it closed because the user clicked it
	 */
	void popupDisposed(SLSToolTip popup, boolean clicked);
}
