/*
 * Maps ITileObjects to their text, tool tip and image for the tile viewer, caching one SWT image
 * per URL.
 */
package com.pelnelio.ide.internal.api.ui.tile;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of {@link ITileObject}s: their text, tool tip and image. The images are loaded once per
 * address and disposed with the provider.
 */
public class TileButtonViewerLabelProvider extends LabelProvider {

	/**
	 * The provider owns these images; any image it hands out stays valid until dispose.
	 */
	private final Map<URL, Image> images = new HashMap<URL, Image>();

	@Override
	public String getText(Object element) {
		if (element instanceof ITileObject) {
			return ((ITileObject) element).getText();
		}
		// Other elements get LabelProvider's default text.
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof ITileObject)) {
			return null;
		}
		URL url = ((ITileObject) element).getImageURL();
		if (url == null) {
			return null;
		}
		Image image = images.get(url);
		if (image == null) {
			// Passing false asks for null rather than a default image when loading fails. A null
			// is not cached, so the load is tried again on the next call.
			image = ImageDescriptor.createFromURL(url).createImage(false);
			if (image != null) {
				images.put(url, image);
			}
		}
		return image;
	}

	/**
	 * Returns the tile's tool tip, or null for other elements.
	 */
	public String getToolTipText(Object element) {
		if (element instanceof ITileObject) {
			return ((ITileObject) element).getToolTipText();
		}
		return null;
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
		super.dispose();
	}
}
