/*
 * Looks up localized strings for this plug-in from a single resource bundle that is loaded once,
 * when the class initializes.
 */
package com.pelnelio.studio.internal.demos.ui.internationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.pelnelio.studio.internal.demos.ui.internationalization.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {}

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key does not throw. It comes back wrapped in exclamation marks, so the key "X.y"
      // shows as "!X.y!" in the UI.
      return '!' + key + '!';
    }
  }
}
