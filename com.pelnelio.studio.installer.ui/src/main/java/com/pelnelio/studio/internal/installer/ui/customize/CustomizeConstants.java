package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.studio.internal.installer.ui.Activator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Images, colors and other constants used by the installer
 */
public class CustomizeConstants {

	/**
	 * Add Software image on the Installer page
	 */
	static Image addImage = createPluginImage("images/icon_add.png");

	/**
	 * Refresh Software image on the Installer page
	 */
	static Image refreshImage = createPluginImage("images/icon_refresh.png");

	/**
	 * Remove Software image on Installer page
	 */
	static Image trashImage = createPluginImage("images/icon_trash.png");

	/**
	 * New software icon.
	 */
	static Image newImage = createPluginImage("images/icon_new.png");

	/**
	 * createResource allocates a new Image on the default display every time it is called.
	 */
	private static Image createPluginImage(String name) {
		return (Image) Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, name).createResource(
				Display.getDefault());
	}

	/** Transparent 16x16 icon */
	static Image emptyImage;
	static {
		// A 16x16, 8-bit image with a one-entry palette. Every pixel starts at index 0.
		ImageData data = new ImageData(16, 16, 8, new PaletteData(new RGB[] { new RGB(0, 0, 0) }));
		// Index 0 is marked transparent, so the image draws nothing and only takes up icon space.
		data.transparentPixel = 0;
		emptyImage = new Image(Display.getDefault(), data);
	}

	/**
	 * Background color when hovering over an item.
	 */
	static final Color itemHoverBackground = ColorConstants.launcherIconBackground;

	/** Background color for new items */
	static final Color newItemBackground = ColorConstants.buttonLightest;

	/** Light blue color used by the installer. */
	static final Color installerLightBlue = ColorConstants.skyBlue;

	/** Delay in milliseconds until showing a progress dialog */
	static final int DIALOG_DELAY_MS = 2000;

}
