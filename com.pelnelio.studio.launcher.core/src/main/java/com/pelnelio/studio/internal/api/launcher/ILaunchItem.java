package com.pelnelio.studio.internal.api.launcher;

import java.net.URL;

/**
 * Represents an item in a Launch Item Provider. 
 */
public interface ILaunchItem {
	/**
	 * Only TOOLS items survive when a package provider finds no compatible part.
	 */
	public static enum ECategory {TOOLS, SOFTWARE, DOCUMENTATION, RESOURCES};
	
	/**
	 * Get the name to be displayed in the launcher, i.e., "Energy Profiler"
	 * @return A non-null String
	 */
	String getText();
	
	/**
	 * Get the image to be displayed in the launcer, as a URL.
	 * @return A URL, or null if no image is available
	 */
	URL getImageURL();
	
	/**
	 * Get the tool tip to be displayed when the mouse hovers over the 
	 * launcher item
	 * @return A non-null String
	 */
	String getToolTipText();

	/**
	 * Get the category of this tile, i.e., Tool vs. Software
	 * @return The category, or null if none applies
	 */
	ECategory getCategory();
	
	/**
	 * Get the priority of the tile. Lower priorities come first.
	 * @return An integer.
	 */
	int getPriority();
	
	/**
	 * Perform the most appropriate action for the context.
	 * @param ctx
	 */
	void launch(ILaunchContext ctx);
	
	/**
	 * If this function returns true, then the launcher will display a 
	 * "new content" icon on the launcher tile, indicating that the tile
	 * has some new content since last time it was launched.
	 * @return A Boolean
	 */
	boolean hasNewContent();
	
	/**
	 * This allows one to provide a unique name for this launch item. If the tile should
	 * be part of a group that track whether it has been launched, this ID should uniquely
	 * identify the group. The best way to do this is with a Feature/Bundle ID, if there is
	 * only one launch item per Feature/Bundle.
	 */
	String getId();
}
