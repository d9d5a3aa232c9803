/*
 * Defines property key names for summary, screenshot and icon decorations.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.studio.internal.installer.core.Activator;

public class DecoratedProperties {
	/**
	 * The scope is the Activator ID followed by ".decorated".
	 */
	public final static String PROPERTY_SCOPE = Activator.ID+".decorated";
	public final static String SUMMARY = "summary";
	public final static String SCREENSHOT = "screenshot";
	public final static String ICON = "icon";
}
