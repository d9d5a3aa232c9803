/*
 * Reaches the launcher view through the active workbench page and reads its widget tree: tiles
 * grouped by expand-bar category, the two product lists told apart from other expand bars, and
 * list items matched by label prefix. Clicks and presses are made by firing SWT events directly on
 * the widgets, so nothing depends on screen position or focus. Every method but waitFor touches
 * widgets and must run inside UI.run or UI.sync; waitFor runs on the test thread and wraps its own
 * probes.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.launcher.ui.LauncherView;
import com.pelnelio.studio.internal.launcher.ui.ProductInfoComposite;
import com.pelnelio.studio.internal.launcher.ui.TileObject;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The launcher view's widgets as the user sees and uses them: tiles by category, the product lists
 * (favourites and detected hardware), their context menus. Everything but {@link #waitFor} runs on
 * the UI thread.
 */
final class LauncherUI {

	private LauncherUI() {
	}

	static LauncherView view() {
		return (LauncherView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(LauncherView.VIEW_ID);
	}

	static ProductInfoComposite productInfo() {
		return view().getLauncherViewComposite().getProductInfoComposite();
	}

	/** The controls of the given type under the root, in tree order. */
	static <T> List<T> find(Control root, Class<T> type) {
		return UI.find(root, type);
	}

	/** The tiles shown, by the title of the category they are grouped under. */
	static Map<String, List<TileObject>> tiles() {
		// LinkedHashMap keeps the categories in the order their bars and items are found, which
		// the failure messages show. A category title found twice keeps only the later tiles. Each
		// tile control's data must be a TileObject, or the cast throws.
		Map<String, List<TileObject>> tiles = new LinkedHashMap<String, List<TileObject>>();
		for (CExpandBar bar : find(view().getLauncherViewComposite().getLauncherComposite(), CExpandBar.class)) {
			for (CExpandItem item : bar.getItems()) {
				List<TileObject> category = new ArrayList<TileObject>();
				for (Control tile : ((Composite) item.getControl()).getChildren()) {
					category.add((TileObject) tile.getData());
				}
				tiles.put(item.getText(), category);
			}
		}
		return tiles;
	}

	/** The texts of the tiles of a category; empty if the category is not shown. */
	static List<String> tileTexts(String category) {
		List<String> texts = new ArrayList<String>();
		for (TileObject tile : tiles().getOrDefault(category, new ArrayList<TileObject>())) {
			texts.add(tile.getText());
		}
		return texts;
	}

	/** Clicks the tile with the given text. */
	static void clickTile(String text) {
		// UI.clickTile reports false when no tile has the text; the message then lists the
		// category titles shown.
		if (!UI.clickTile(view().getLauncherViewComposite().getLauncherComposite(), text)) {
			throw new AssertionError("no tile " + text + " in " + tiles().keySet()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** The product list of favourites (0) or of detected hardware (1). */
	static CExpandBar productList(int index) {
		List<CExpandBar> lists = new ArrayList<CExpandBar>();
		for (CExpandBar bar : find(productInfo(), CExpandBar.class)) {
			// An expand bar counts as a product list when it is empty or its first item carries a
			// ProductInfo. index is the position among those lists in tree order, and an index
			// past the end throws IndexOutOfBoundsException.
			if (bar.getItemCount() == 0 || bar.getItems()[0].getData() instanceof ProductInfo) {
				lists.add(bar);
			}
		}
		return lists.get(index);
	}

	static List<String> itemTexts(CExpandBar list) {
		List<String> texts = new ArrayList<String>();
		for (CExpandItem item : list.getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	/** The list's item whose text is or starts with the given text (device labels may go on with a serial number). */
	static CExpandItem item(CExpandBar list, String text) {
		for (CExpandItem item : list.getItems()) {
			// The prefix match returns the first item in list order, so a short text can pick an
			// earlier item that merely starts with it.
			if (item.getText().startsWith(text)) {
				return item;
			}
		}
		throw new AssertionError("no item " + text + " in " + itemTexts(list)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Clicks the header of the list's item with the given text, which expands it and picks its product. */
	static void click(CExpandBar list, String text) {
		CExpandItem item = item(list, text);
		Rectangle bounds = item.getBounds();
		Event event = new Event();
		event.button = 1;
		// Aims at the horizontal middle of the item and the vertical middle of its header. For
		// example, bounds at (0, 40), width 200 and header height 24 give the point (100, 52),
		// which the bar takes as a header click.
		event.x = bounds.x + bounds.width / 2;
		event.y = bounds.y + item.getHeaderHeight() / 2;
		list.notifyListeners(SWT.MouseDown, event);
		// MouseDown and MouseUp are both sent, as a real click would send them.
		list.notifyListeners(SWT.MouseUp, event);
	}

	/** Opens the context menu of the list's item with the given text and chooses the action. */
	static void chooseFromMenu(CExpandBar list, String text, String action) {
		UI.chooseFromMenu(list, item(list, text), action);
	}

	/** The open shell with the given title, or null. */
	static Shell shell(String title) {
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** Presses the button with the given text under the root. */
	static void press(Control root, String text) {
		for (Button button : find(root, Button.class)) {
			if (text.equals(button.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				// Radio buttons are set selected, and checks or toggles flipped, before Selection
				// fires, since listeners read the new state. Push buttons only get the event.
				if ((button.getStyle() & SWT.RADIO) != 0) {
					button.setSelection(true);
				} else if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE)) != 0) {
					button.setSelection(!button.getSelection());
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	/**
	 * Waits until the condition (checked on the UI thread) holds, at most the given seconds; returns
	 * whether it held. The UI thread runs its own event loop meanwhile, so a dialog it opens does
	 * not block the waiting.
	 */
	static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		// seconds * 1000L is computed in long, so large timeouts do not overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (UI.sync(condition)) {
				return true;
			}
			Thread.sleep(200);
		}
		// One last check after the deadline means a condition that became true during the final
		// sleep still counts.
		return UI.sync(condition);
	}
}
