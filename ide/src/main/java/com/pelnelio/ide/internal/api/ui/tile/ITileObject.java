package com.pelnelio.ide.internal.api.ui.tile;

import java.net.URL;

/**
 * An element shown as a tile button by a {@link TileButtonViewer}.
 */
public interface ITileObject {

	/**
	 * Returns the text shown on the tile.
	 */
	String getText();

	/**
	 * Returns the tile's image, or null if it has none.
	 */
	URL getImageURL();

	/**
	 * Returns the text shown while the pointer rests on the tile.
	 */
	String getToolTipText();

	/**
	 * Returns the title of the category the tile is grouped under, or null if it has none.
	 */
	String getCategory();

	/**
	 * Returns the tile's priority within its category; lower priorities come first.
	 */
	int getPriority();

	/**
	 * Tells whether the tile has new content since it was last opened; such tiles are marked.
	 */
	boolean hasNewContent();
}
