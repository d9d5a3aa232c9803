/*
 * Turns the viewer's input into an ordered map of categories, which TileButtonViewer's rebuild
 * uses to build its items. getElements accepts only a Collection as input. getCategories gathers
 * the tiles under their category in the order first seen, sorts the category keys with the
 * subclass's comparator, and then sorts each category's tiles by priority.
 */
package com.pelnelio.ide.internal.api.ui.tile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of a {@link TileButtonViewer}: the input is a collection of {@link ITileObject}s, which
 * are grouped by category. Subclasses give the order of the categories.
 */
public abstract class TileButtonViewerContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection<?>) {
			return ((Collection<?>) inputElement).toArray();
		}
		// Any other input, null included, yields no tiles, so the viewer shows its message.
		return new Object[0];
	}

	/**
	 * Groups the tiles by category. The categories are in the order of
	 * {@link #getCategoryComparator()}; the tiles of a category are ordered by priority, and keep
	 * their given order at equal priority. Tiles without a category are grouped under null.
	 */
	public Map<String, List<ITileObject>> getCategories(Object[] elements) {
		Map<String, List<ITileObject>> groups = new LinkedHashMap<String, List<ITileObject>>();
		for (Object element : elements) {
			// Elements that are not ITileObjects are dropped.
			if (element instanceof ITileObject) {
				ITileObject tile = (ITileObject) element;
				List<ITileObject> tiles = groups.get(tile.getCategory());
				if (tiles == null) {
					tiles = new ArrayList<ITileObject>();
					groups.put(tile.getCategory(), tiles);
				}
				tiles.add(tile);
			}
		}
		// The keys may include null, so the comparator must accept null.
		List<String> categories = new ArrayList<String>(groups.keySet());
		Collections.sort(categories, getCategoryComparator());
		Map<String, List<ITileObject>> result = new LinkedHashMap<String, List<ITileObject>>();
		for (String category : categories) {
			List<ITileObject> tiles = groups.get(category);
			// Collections.sort is stable: tiles A, B, C with priorities 2, 1, 1 come out as B, C,
			// A.
			Collections.sort(tiles, new Comparator<ITileObject>() {
				@Override
				public int compare(ITileObject t1, ITileObject t2) {
					return Integer.compare(t1.getPriority(), t2.getPriority());
				}
			});
			// The lists are sorted in place and handed out as they are.
			result.put(category, tiles);
		}
		return result;
	}

	/**
	 * Returns the order of the category titles; it may be given null for tiles without a
	 * category.
	 */
	protected abstract Comparator<String> getCategoryComparator();
}
