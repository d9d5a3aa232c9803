/*
 * Defines the palette as shared static colours, each built from a red, green and blue triple when
 * the class loads. Every widget that uses a constant shares the same instance, so no caller may
 * dispose one without breaking every other user of that colour.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.swt.graphics.Color;

/**
 * The named colours of the program's screens. They need no display and are never disposed.
 */
public class ColorConstants {

	/**
	 * Each component must lie between 0 and 255; a value outside that range makes the constructor
	 * throw, and the class would then fail to load.
	 */
	public static final Color black = new Color(0, 0, 0);

	public static final Color white = new Color(255, 255, 255);

	public static final Color red = new Color(204, 0, 0);

	public static final Color blue = new Color(0, 70, 160);

	public static final Color gray = new Color(128, 128, 128);

	public static final Color lightGray = new Color(211, 211, 211);

	public static final Color skyBlue = new Color(135, 206, 235);

	/** Background of buttons and sashes. */
	public static final Color button = new Color(240, 240, 240);

	/** The lightest button shade, e.g. behind new items. */
	public static final Color buttonLightest = new Color(250, 250, 250);

	/**
	 * Same RGB as white but a separate instance, so either one can be retuned without changing the
	 * other.
	 */
	public static final Color listBackground = new Color(255, 255, 255);

	public static final Color listForeground = new Color(33, 33, 33);

	/** Darker black of tab folders. */
	public static final Color newblack = new Color(34, 34, 34);

	/** Blue of the selected tab. */
	public static final Color newBlue = new Color(0, 122, 204);

	/** Fill of a hovered or selected expander header. */
	public static final Color hoverItemBackground = new Color(0, 122, 204);

	public static final Color launcherExpanderBackground = new Color(60, 60, 60);

	public static final Color launcherExpanderForeground = new Color(51, 51, 51);

	/** Top colour of the launcher's vertical gradient. */
	public static final Color launcherGradientStart = new Color(250, 250, 250);

	/** Bottom colour of the launcher's vertical gradient. */
	public static final Color launcherGradientEnd = new Color(222, 226, 230);

	/** Highlight behind a hovered icon or item. */
	public static final Color launcherIconBackground = new Color(229, 241, 251);

	public static final Color launcherProductInfoLabel = new Color(102, 102, 102);

	public static final Color launcherSashBackground = new Color(200, 204, 208);

	/** Top colour of the parametric search gradient. */
	public static final Color parametricSearchTop = new Color(255, 255, 255);

	/** Bottom colour of the parametric search gradient. */
	public static final Color parametricSearchBottom = new Color(230, 234, 238);

	/**
	 * At 245 per channel it sits between the button shade (240) and the lightest button shade
	 * (250).
	 */
	public static final Color productTextBackground = new Color(245, 245, 245);
}
