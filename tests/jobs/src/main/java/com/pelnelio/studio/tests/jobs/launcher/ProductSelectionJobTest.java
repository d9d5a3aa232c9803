/*
 * Drives the launcher's product search field and its favourites list, productList(0), including
 * the list's context menus. After each step it checks the current product info, the favourites'
 * expand items and the tile categories. `search` fills the field, fires the key event that runs
 * the search and picks a match in the result tree. Both tests share the launcher view and the
 * stored favourites, so each one ends with UI.forgetStoredFavourites.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractProductInfoPanelComposite;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;
import com.pelnelio.studio.tests.jobs.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * Searching for a product by name and picking it, or picking a favourite, makes it the current
 * product: its info panels open in the favourites and the tiles follow it. Favourites are
 * forgotten one by one or all at once.
 */
public class ProductSelectionJobTest {

	private static final String PART = "EFM32GG990F1024"; //$NON-NLS-1$

	private static final String KIT = "EFM8 Busy Bee Starter Kit"; //$NON-NLS-1$

	private static final String DOCUMENTATION = "Documentation"; //$NON-NLS-1$

	@Test
	public void searchPickFavouriteAndForget() throws Exception {
		// Picking the part makes it the current product, and its favourite item is expanded.
		search("EFM32GG990", PART); //$NON-NLS-1$
		UI.run(() -> {
			assertEquals(PART, LauncherUI.productInfo().getCurrentInfo().getPart().getName());
			CExpandItem item = LauncherUI.item(LauncherUI.productList(0), PART);
			assertTrue(item.getExpanded());
			// a part alone gets its MCU panel straight in the item
			AbstractProductInfoPanelComposite panel = LauncherUI.find(item.getControl(), AbstractProductInfoPanelComposite.class).get(0);
			assertTrue(panel.isLoaded());
			// For a part the Documentation category has tiles; with the kit current further down,
			// the category is absent.
			assertFalse(LauncherUI.tiles().get(DOCUMENTATION).isEmpty());
		});

		search("EFM8 Busy", KIT); //$NON-NLS-1$
		UI.run(() -> {
			assertEquals(KIT, LauncherUI.productInfo().getCurrentInfo().getKit().getLabel());
			CExpandItem item = LauncherUI.item(LauncherUI.productList(0), KIT);
			assertTrue(item.getExpanded());
			// a kit gets one sub-item per part
			CExpandBar parts = LauncherUI.find(item.getControl(), CExpandBar.class).get(0);
			// The kit lists one part, and the launch context's PART_NAME names that part.
			assertEquals("[EFM8BB10F8G]", LauncherUI.itemTexts(parts).toString()); //$NON-NLS-1$
			ILaunchContext context = ProductInfoUIUtils.getCurrentLaunchContext();
			assertEquals("EFM8BB10F8G", context.get("PART_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(LauncherUI.tiles().containsKey(DOCUMENTATION));
		});

		// Clicking a favourite makes it current without a search, and its Documentation tiles come
		// back.
		UI.run(() -> LauncherUI.click(LauncherUI.productList(0), PART));
		UI.run(() -> {
			assertEquals(PART, LauncherUI.productInfo().getCurrentInfo().getPart().getName());
			assertTrue(LauncherUI.tiles().containsKey(DOCUMENTATION));
		});

		// Forgetting the kit leaves only the part, both in the list and in the stored items that
		// loadItems returns.
		UI.run(() -> LauncherUI.chooseFromMenu(LauncherUI.productList(0), KIT, "Forget Favorite")); //$NON-NLS-1$
		UI.run(() -> {
			assertEquals("[" + PART + "]", LauncherUI.itemTexts(LauncherUI.productList(0)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(1, ProductInfoUIUtils.loadItems().size());
		});

		try {
			UI.run(() -> LauncherUI.chooseFromMenu(LauncherUI.productList(0), PART, "Forget All Favorites")); //$NON-NLS-1$
			// The current info is cleared asynchronously, so it is polled for up to 10 seconds
			// before the empty list is checked.
			assertTrue(LauncherUI.waitFor(10, () -> LauncherUI.productInfo().getCurrentInfo() == null));
			UI.run(() -> {
				assertEquals(0, LauncherUI.productList(0).getItemCount());
				assertNull(LauncherUI.tiles().get(DOCUMENTATION));
			});
		} finally {
			// Runs even if a check fails, so later tests start with no stored favourites.
			UI.forgetStoredFavourites();
		}
	}

	/** The context menu of a blank part of the favourites list acts on no favourite. */
	@Test
	public void blankAreaMenuForgetsNoFavourite() throws Exception {
		try {
			search("EFM32GG990", PART); //$NON-NLS-1$
			search("EFM8 Busy", KIT); //$NON-NLS-1$
			UI.run(() -> {
				CExpandBar list = LauncherUI.productList(0);
				// Opening the menu on a favourite first and choosing nothing checks that the menu
				// later opened on a blank spot does not act on that favourite.
				UI.chooseFromMenu(list, LauncherUI.item(list, PART), null);
				// above the first item's header
				UI.chooseFromMenu(list, new Point(5, 1), "Forget Favorite"); //$NON-NLS-1$
				// Both favourites are still stored, so "Forget Favorite" on the blank area forgot
				// none.
				assertEquals(2, ProductInfoUIUtils.loadItems().size());
			});
		} finally {
			UI.forgetStoredFavourites();
		}
	}

	/** Types the text into the product search field and picks the match with the given label. */
	private static void search(String text, String pick) throws Exception {
		UI.run(() -> {
			// The search field is the view's tooltip control; setting its text alone does not
			// search, so a KeyUp carrying the last typed character is sent to its listeners.
			Text field = (Text) LauncherUI.view().getLauncherViewComposite().getTooltipControl();
			field.setText(text);
			Event key = new Event();
			key.character = text.charAt(text.length() - 1);
			field.notifyListeners(SWT.KeyUp, key);
			// The match tree is the first of the product info's controls excluded from visibility
			// changes, and the key event must have made it visible.
			Control matches = LauncherUI.productInfo().getExcludedControlsFromVisibilityChange().iterator().next();
			assertTrue(matches.isVisible());
			Tree tree = (Tree) matches;
			// Matches sit one level below group items; the first whose text equals pick exactly is
			// selected and picked by a Return traversal, and an AssertionError is thrown if there
			// is none.
			for (TreeItem group : tree.getItems()) {
				for (TreeItem match : group.getItems()) {
					if (pick.equals(match.getText())) {
						tree.setSelection(match);
						tree.traverse(SWT.TRAVERSE_RETURN);
						return;
					}
				}
			}
			throw new AssertionError("no match " + pick); //$NON-NLS-1$
		});
	}
}
