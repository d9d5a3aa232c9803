/*
 * Looks up localized UI strings in one resource bundle, loaded when the class is initialized; a
 * key the bundle lacks comes back wrapped in exclamation marks rather than throwing, e.g. key abc
 * gives !abc!.
 */
package com.pelnelio.studio.internal.api.installer.ui.internationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Internationalization utilities
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.pelnelio.studio.internal.api.installer.ui.internationalization.messages"; //$NON-NLS-1$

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
