/*
 * Lays out the launcher perspective with the editor area hidden and fixed, so its parts cannot be
 * moved or zoomed.
 */
package com.pelnelio.studio.internal.launcher.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class LauncherPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
	}

}
