/*
 * Caches images by descriptor equality, so repeated get calls share one image. The registry owns
 * these images: callers must not dispose an image they got and must stop using it after dispose. A
 * null from createImage is not cached, so that descriptor is tried again on every call.
 */
package com.pelnelio.ide.internal.api.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Creates one image per image descriptor and keeps it until {@link #dispose()}.
 */
public class ImageDescriptorRegistry {

	private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

	/**
	 * Returns the image of the descriptor, creating it on first use. A null descriptor, or one
	 * whose image cannot be created, gives null.
	 */
	public Image get(ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Image image = images.get(descriptor);
		if (image == null) {
			image = descriptor.createImage(false);
			if (image != null) {
				images.put(descriptor, image);
			}
		}
		return image;
	}

	/**
	 * Disposes all images created so far.
	 */
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}
}
