/*
 * Test helpers for the launcher view. They reach the product and tile composites through the
 * launcher view of the active page. With these they select a product, read and click tiles, find
 * the items dialog a tile opens, read and select its tree items, and press buttons. Widget access
 * goes through UI.sync and UI.run or is called from inside them. clickTile posts its click
 * asynchronously, and waitFor polls a condition on the UI thread from the test thread until it
 * holds or time runs out.
 */
package com.pelnelio.studio.tests.jobs.content;

import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.launcher.ui.LauncherView;
import com.pelnelio.studio.internal.launcher.ui.TileObject;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * The launcher's tiles and the dialogs they open, as the user sees and uses them. Everything but
 * {@link #waitFor} and {@link #clickTile} runs on the UI thread.
 */
final class ContentUI {

	private ContentUI() {
	}

	static LauncherView view() {
		// The cast assumes the launcher view is open in the active page; findView returns null
		// when it is not.
		return (LauncherView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(LauncherView.VIEW_ID);
	}

	/** Selects the MCU with the given part number as the launcher's product. */
	static void selectPart(String partNumber) throws Exception {
		// The part manager finds the descriptor for the part number, and it is set as the product
		// composite's selection.
		UI.run(() -> view().getLauncherViewComposite().getProductInfoComposite()
				.setSelectionFromPart(Part.manager().findDescriptor(partNumber)));
	}

	/** Test clean-up: forgets the favourite products (the test's selections) through the list's menu. */
	static void forgetProducts() throws Exception {
		UI.run(() -> {
			// The product list is taken to be the first expand bar whose first item carries a
			// ProductInfo, and the menu is opened on that item.
			for (CExpandBar list : find(view().getLauncherViewComposite().getProductInfoComposite(), CExpandBar.class)) {
				if (list.getItemCount() > 0 && list.getItems()[0].getData() instanceof ProductInfo) {
					UI.chooseFromMenu(list, list.getItems()[0], "Forget All Favorites"); //$NON-NLS-1$
					return;
				}
			}
		});
		// After the menu action, the stored favourites are cleared as well.
		UI.forgetStoredFavourites();
	}

	/** The controls of the given type under the root, in tree order. */
	static <T> List<T> find(Control root, Class<T> type) {
		return UI.find(root, type);
	}

	/** The texts of the tiles shown. */
	static List<String> tileTexts() throws Exception {
		return UI.sync(() -> {
			List<String> texts = new ArrayList<String>();
			for (CExpandBar bar : find(view().getLauncherViewComposite().getLauncherComposite(), CExpandBar.class)) {
				for (CExpandItem item : bar.getItems()) {
					// Each expand item's control is a composite whose children are the tiles, and
					// each tile carries its TileObject as data.
					for (Control tile : ((Composite) item.getControl()).getChildren()) {
						texts.add(((TileObject) tile.getData()).getText());
					}
				}
			}
			return texts;
		});
	}

	/**
	 * Clicks the tile with the given text without waiting for what it opens: the dialogs the
	 * tiles open run their own event loop until they are closed.
	 */
	static void clickTile(String text) throws Exception {
		// Fails at once, listing the shown tile texts, instead of waiting for a dialog that would
		// never open.
		if (!tileTexts().contains(text)) {
			throw new AssertionError("no tile " + text + " in " + tileTexts()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Asynchronous because the dialog a tile opens runs its own event loop and would hold a
		// synchronous call until it closed.
		Display.getDefault().asyncExec(() -> UI.clickTile(view().getLauncherViewComposite().getLauncherComposite(), text));
	}

	/** The open shell with the given title, or null. */
	static Shell shell(String title) {
		for (Shell shell : Display.getDefault().getShells()) {
			// Disposed and hidden shells are skipped, so a closed dialog with the same title is
			// not returned.
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** Waits until a tile has opened the items dialog with the given title, and returns it. */
	static ItemsLauncherDialog itemsDialog(String title) throws Exception {
		// A one-element array lets the lambda pass the found dialog out, since a local captured by
		// a lambda must be effectively final.
		ItemsLauncherDialog[] dialog = new ItemsLauncherDialog[1];
		boolean open = waitFor(20, () -> {
			// Every items dialog is looked up by the title Open, whichever tile opened it; the
			// title argument only names the dialog in the error message.
			Shell shell = shell("Open"); //$NON-NLS-1$
			if (shell != null && shell.getData() instanceof ItemsLauncherDialog) {
				dialog[0] = (ItemsLauncherDialog) shell.getData();
			}
			return dialog[0] != null;
		});
		if (!open) {
			throw new AssertionError("no items dialog " + title); //$NON-NLS-1$
		}
		return dialog[0];
	}

	/** The labels of the content items the dialog lists (after its filters). */
	static List<String> itemLabels(ItemsLauncherDialog dialog) {
		// JFace creates child tree items only once a node is expanded, so without this call nested
		// content items would be missed.
		dialog.getViewer().expandAll();
		List<String> labels = new ArrayList<String>();
		collect(dialog.getViewer().getTree().getItems(), labels);
		return labels;
	}

	private static void collect(TreeItem[] items, List<String> labels) {
		for (TreeItem item : items) {
			// Only nodes that wrap a content item are listed; category nodes are walked through
			// but not added.
			if (item.getData() instanceof TreeNode && ((TreeNode) item.getData()).getValue() instanceof IContentItemDescriptor) {
				labels.add(item.getText());
			}
			// Recurses into every item, listed or not, so labels at any depth are collected in
			// tree order.
			collect(item.getItems(), labels);
		}
	}

	/** Selects the listed item with the given label as the user does, and returns it. */
	static IContentItemDescriptor select(ItemsLauncherDialog dialog, String label) {
		dialog.getViewer().expandAll();
		for (TreeItem item : all(dialog.getViewer().getTree().getItems())) {
			if (label.equals(item.getText())) {
				// Selecting through the viewer, revealing the item, notifies the viewer's
				// selection listeners as a user's click would.
				dialog.getViewer().setSelection(new StructuredSelection(item.getData()), true);
				// Returns the dialog's own idea of the selection, so the test checks the item as
				// the dialog resolved it.
				return dialog.getSelectedItem();
			}
		}
		throw new AssertionError("no item " + label + " in " + itemLabels(dialog)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static List<TreeItem> all(TreeItem[] items) {
		// Flattens the tree depth first, with each item placed before its children.
		List<TreeItem> all = new ArrayList<TreeItem>();
		for (TreeItem item : items) {
			all.add(item);
			all.addAll(all(item.getItems()));
		}
		return all;
	}

	/** The button with the given text under the root. */
	static Button button(Control root, String text) {
		for (Button button : find(root, Button.class)) {
			// Ampersands mark mnemonics in button texts, so they are removed before comparing; for
			// example "&Open" matches "Open".
			if (text.equals(button.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				return button;
			}
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	/** Presses the button with the given text under the root. */
	static void press(Control root, String text) {
		Button button = button(root, text);
		// Radio buttons are only switched on, check and toggle buttons flip, and push buttons keep
		// their state and just receive the event.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		} else if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE)) != 0) {
			button.setSelection(!button.getSelection());
		}
		// notifyListeners sends a bare Selection event to the listeners without changing the
		// button's state, which is why the state is set above first.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Waits until the condition (checked on the UI thread) holds, at most the given seconds; returns
	 * whether it held.
	 */
	static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		// The deadline is computed in long milliseconds; for example, 20 seconds becomes 20000.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (UI.sync(condition)) {
				return true;
			}
			Thread.sleep(200);
		}
		// One last check after the deadline, so a condition that became true during the final
		// sleep still counts.
		return UI.sync(condition);
	}
}
