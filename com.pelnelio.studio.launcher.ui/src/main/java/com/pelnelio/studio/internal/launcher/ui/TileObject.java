/*
 * Adapts a launch item to the tile widget's ITileObject by forwarding each query to the item. The
 * category is the exception: it is turned into its group title through LauncherComposite.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.ui.tile.ITileObject;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;

import java.net.URL;

/**
 * The tile of one launch item. It shows the item's text, image and tool tip and is grouped under
 * the title of the item's category.
 */
public class TileObject implements ITileObject {

	private final ILaunchItem launchItem;

	public TileObject(ILaunchItem launchItem) {
		this.launchItem = launchItem;
	}

	/**
	 * @return the launch item this tile shows
	 */
	public ILaunchItem getLaunchItem() {
		return launchItem;
	}

	@Override
	public String getText() {
		return launchItem.getText();
	}

	@Override
	public URL getImageURL() {
		return launchItem.getImageURL();
	}

	@Override
	public String getToolTipText() {
		return launchItem.getToolTipText();
	}

	@Override
	public String getCategory() {
		// Returns a title rather than the category itself, so tiles are grouped by title and
		// categories that map to the same title end up in one group.
		return LauncherComposite.getCategoryTitle(launchItem.getCategory());
	}

	@Override
	public int getPriority() {
		return launchItem.getPriority();
	}

	@Override
	public boolean hasNewContent() {
		return launchItem.hasNewContent();
	}
}
