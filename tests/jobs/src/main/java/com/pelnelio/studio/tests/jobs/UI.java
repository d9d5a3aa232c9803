/*
 * Lets job tests, which run off the UI thread, act on SWT widgets. sync is the bridge: it runs a
 * Callable through Display.syncExec and rethrows its failure on the caller's thread, and run,
 * pause and the account helpers build on it. find walks a widget tree, while clickTile and
 * chooseFromMenu imitate user input by sending SWT events straight to listeners, so they must
 * themselves be called inside sync or run. forgetStoredFavourites removes preference state that a
 * test leaves behind.
 */
package com.pelnelio.studio.tests.jobs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.launcher.ui.TileObject;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Runs job-test code on the UI thread and hands back its result or its failure; finds and drives widgets.
 */
public final class UI {

	private UI() {
	}

	/**
	 * The result and any Exception or Error are carried out of the lambda in one-element arrays;
	 * catching them inside keeps SWT from wrapping them, so an AssertionError from a check reaches
	 * JUnit as itself. Called on the UI thread, syncExec runs the code directly.
	 */
	public static <T> T sync(Callable<T> code) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		// The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
		// uses the value, not here.
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	public static void run(Runnable code) throws Exception {
		sync(() -> {
			code.run();
			return null;
		});
	}

	/** Lets the UI thread handle pending events for the given time, e.g. while a job updates a view. */
	public static void pause(long millis) throws Exception {
		// Each round drains the event queue (readAndDispatch returns false once nothing is
		// pending), then sleeps 50 ms off the UI thread; pause(200) makes about four rounds.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			run(() -> {
				Display display = Display.getDefault();
				while (display.readAndDispatch()) {
					// handle what is queued
				}
			});
			Thread.sleep(50);
		}
	}

	/** The controls of the given type under the root (the root included), in tree order; call on the UI thread. */
	public static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root is checked before its children, which gives pre-order; a root that is not a
		// Composite ends the recursion.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Clicks the launcher tile with the given text under the root, as a mouse button released on it; call on the UI
	 * thread.
	 *
	 * @return false if there is no such tile
	 */
	public static boolean clickTile(Control root, String text) {
		// The first control whose data is a TileObject with exactly that text gets the click.
		// Button 1 is the left button, and (1,1) is relative to the tile, just inside its top-left
		// corner.
		for (Control tile : find(root, Control.class)) {
			if (tile.getData() instanceof TileObject && text.equals(((TileObject) tile.getData()).getText())) {
				Event up = new Event();
				up.button = 1;
				up.x = 1;
				up.y = 1;
				tile.notifyListeners(SWT.MouseUp, up);
				return true;
			}
		}
		return false;
	}

	/** Opens the context menu of the list's item and chooses the action; call on the UI thread. */
	public static void chooseFromMenu(CExpandBar list, CExpandItem item, String action) {
		Rectangle bounds = item.getBounds();
		// Aims 5 px right of the item's left edge and halfway down its header: bounds at (0, 40)
		// with a 24 px header give (5, 52).
		chooseFromMenu(list, new Point(bounds.x + 5, bounds.y + item.getHeaderHeight() / 2), action);
	}

	/**
	 * Opens the list's context menu at the point (in the list's coordinates) and chooses the action, or closes it
	 * again for null; call on the UI thread.
	 */
	public static void chooseFromMenu(CExpandBar list, Point point, String action) {
		// MenuDetect coordinates are in display terms, hence toDisplay. Its listeners run before
		// getMenu, so a menu they set or fill is the one used.
		Point location = list.toDisplay(point);
		Event detect = new Event();
		detect.x = location.x;
		detect.y = location.y;
		list.notifyListeners(SWT.MenuDetect, detect);
		Menu menu = list.getMenu();
		// The menu is never really shown, so Show is sent by hand to let its show listeners build
		// the items.
		menu.notifyListeners(SWT.Show, new Event());
		try {
			if (action == null) {
				return;
			}
			for (MenuItem menuItem : menu.getItems()) {
				if (action.equals(menuItem.getText())) {
					menuItem.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			// The texts are gathered only for the failure message.
			List<String> actions = new ArrayList<String>();
			for (MenuItem menuItem : menu.getItems()) {
				actions.add(menuItem.getText());
			}
			throw new AssertionError("no action " + action + " in " + actions); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Hides the menu on every path: after a choice, for null, and when the action is
			// missing.
			menu.setVisible(false);
		}
	}

	/**
	 * Test clean-up: drops the favourites stored in the configuration. Forgetting the last
	 * favourites in the view leaves them stored (ProductUIUtils.storeItems ignores an empty list).
	 */
	public static void forgetStoredFavourites() throws Exception {
		// flush writes the removal to the configuration at once, so later tests or a restart do
		// not read the old favourites back; it throws if the store cannot be written.
		IEclipsePreferences favourites = ConfigurationScope.INSTANCE.getNode("com.pelnelio.studio.internal.api.launcher.ui.ProductInfoComposite"); //$NON-NLS-1$
		favourites.remove("MRU_ITEMS"); //$NON-NLS-1$
		favourites.flush();
	}
}
