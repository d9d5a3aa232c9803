/*
 * Looks up launcher UI strings in one resource bundle loaded once, when the class is initialized;
 * a missing key returns the key wrapped in exclamation marks, so getString("abc") gives !abc!
 * instead of throwing.
 */
package com.pelnelio.studio.internal.api.launcher.ui.internationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.pelnelio.studio.internal.api.launcher.ui.internationalization.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
