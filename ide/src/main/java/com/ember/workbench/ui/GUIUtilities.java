/*
 * Opens preference pages given only a page id.
 */
package com.ember.workbench.ui;

import com.pelnelio.ide.internal.api.ui.SWTUtils;

import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Helpers for the workbench user interface. Call them in the UI thread.
 */
public class GUIUtilities {

	private GUIUtilities() {
	}

	/**
	 * Opens the preferences dialog on the page with that id and waits until the user closes it.
	 */
	public static void showPreferencePage(String pageId) {
		// A null displayed-ids argument keeps every page in the dialog's tree, and null data
		// passes nothing to the page.
		PreferencesUtil.createPreferenceDialogOn(SWTUtils.getActiveShell(), pageId, null, null).open();
	}
}
