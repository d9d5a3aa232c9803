/*
 * Produces new images by scaling or cropping, and finds bundled image files through class resource
 * lookup.
 */
package com.pelnelio.ide.internal.api.ui;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Image helpers. Every image returned is new and owned by the caller.
 */
public class ImageUtils {

	/** Bundle path of the bullet icon shown beside category rows. */
	public static final String BULLET = "images/bullet.png"; //$NON-NLS-1$

	private ImageUtils() {
	}

	/**
	 * Returns a copy of the image scaled to the given size.
	 */
	public static Image scaleImage(Display display, Image image, Point size) {
		// scaledTo resamples the pixel data into a copy of size.x by size.y; the source image is
		// untouched and stays the caller's to dispose.
		return new Image(display, image.getImageData().scaledTo(size.x, size.y));
	}

	/**
	 * Returns the part of the image inside the rectangle, as an image of the rectangle's size. The
	 * parts of the rectangle outside the image are left blank.
	 */
	public static Image cropImage(Display display, Image image, Rectangle rect) {
		Image result = new Image(display, rect.width, rect.height);
		// A 100x100 image cropped with rect (80,80,40,40) gives the source area (80,80,20,20),
		// drawn at (0,0) of the 40x40 result.
		Rectangle source = rect.intersection(image.getBounds());
		if (!source.isEmpty()) {
			// Nothing is drawn when the rectangle misses the image entirely, and the GC is
			// disposed as soon as the copy is done.
			GC gc = new GC(result);
			gc.drawImage(image, source.x, source.y, source.width, source.height, source.x - rect.x, source.y - rect.y,
					source.width, source.height);
			gc.dispose();
		}
		return result;
	}

	/**
	 * Returns the URI of an image in the bundle (or class path) that holds the given class, or
	 * null if there is no such image.
	 *
	 * @param path
	 *            the image's path from the bundle root, e.g. {@link #BULLET}
	 */
	public static URI getImageURI(String path, Class<?> clazz) {
		// The leading slash makes the lookup absolute, so the path is resolved from the root of
		// the class's loader, not from the class's package.
		URL url = clazz.getResource("/" + path); //$NON-NLS-1$
		if (url == null) {
			return null;
		}
		try {
			return URIUtil.toURI(url);
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
