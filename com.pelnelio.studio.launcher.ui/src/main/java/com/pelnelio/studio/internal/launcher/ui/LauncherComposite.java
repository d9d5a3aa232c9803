/*
 * Shows the launch items for the current launch context as tiles grouped by category, and launches
 * an item when its tile is opened. Each reload runs on the display thread. It reloads the
 * launch-items manager, builds a launch context through the owning LauncherViewComposite,
 * publishes that context and then fetches the items for it. The viewer input is replaced only when
 * the ordered list of item ids differs from the list cached at the previous reload.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.ui.tile.ITileObject;
import com.pelnelio.ide.internal.api.ui.tile.TileButtonViewer;
import com.pelnelio.ide.internal.api.ui.tile.TileButtonViewerContentProvider;
import com.pelnelio.ide.internal.api.ui.tile.TileButtonViewerLabelProvider;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem.ECategory;
import com.pelnelio.studio.internal.api.launcher.LaunchItemsManager;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class LauncherComposite extends Composite implements IOpenListener {

	/**
	 * These localized titles serve as category keys in the viewer, and the content provider maps
	 * them back to ECategory to order the groups.
	 */
	private static final String TITLE_TOOLS = Messages.getString("LauncherComposite.titleTools");
	private static final String TITLE_SOFTWARE = Messages.getString("LauncherComposite.titleSoftware");
	private static final String TITLE_DOCUMENTATION = Messages.getString("LauncherComposite.titleDocumentation");
	private static final String TITLE_RESOURCES = Messages.getString("LauncherComposite.titleResources");

	private TileButtonViewer viewer;

	LauncherViewComposite launcherViewComposite;

	// This list contains launch items for the current launch context
	private List<ILaunchItem> launchItems;

	/**
	 * Holds the ids of the items from the last rebuild, in order; sameItemIds compares a newly
	 * fetched list against it.
	 */
	private List<String> cachedLaunchItemIds;

	public LauncherComposite(Composite parent, LauncherViewComposite launcherViewComposite) {
		super(parent, SWT.NONE);
		this.launcherViewComposite = launcherViewComposite;

		setLayout(new FillLayout());
		viewer = new TileButtonViewer(this);
		viewer.setNoItemsMessage("Nothing is installed");
		viewer.setAutoExpand(true);
		// Categories are sorted by the ordinal of the ECategory each title maps back to, not by
		// the title text.
		viewer.setContentProvider(new TileButtonViewerContentProvider() {

			@Override
			protected Comparator<String> getCategoryComparator() {
				return new Comparator<String>() {

					@Override
					public int compare(String o1, String o2) {
						// Ordinals are small non-negative ints, so the subtraction cannot overflow
						// and its sign gives the order.
						return getCategoryFromTitle(o1).ordinal() - getCategoryFromTitle(o2).ordinal();
					}
				};
			}
		});
		viewer.setLabelProvider(new TileButtonViewerLabelProvider());
		viewer.addOpenListener(this);

		// Loads the tiles at once, so the composite shows its items as soon as it is built.
		reload();
	}

	/**
	 * Returns null to mean "leave the viewer as it is": this happens when fetching the items fails
	 * or when their ids are unchanged. Otherwise it returns a new tile list; an item whose tile
	 * cannot be built is logged and left out.
	 */
	private List<ITileObject> createTileObjects(ILaunchContext launchContext) {
		// Create tile objects to display
		// Get all launch items
		try {
			launchItems = new ArrayList<ILaunchItem>(LaunchItemsManager.instance().getAllLaunchItems(launchContext));
		} catch (Throwable t) {
			// something went wrong trying to get the list of launch-items
			Activator.reporter.logException(t);
			return null;
		}
		try {
			// For example, cached ids [a, b] and fetched ids [a, b] return null. Fetched ids [b,
			// a] or [a] go on to a rebuild, because order and size both count.
			if (sameItemIds()) {
				return null;
			}
		} catch (Throwable t) {
			Activator.reporter.logException(t);
		}

		try {
			// The cache is refreshed before the tiles are built, so the next reload compares
			// against this list even if some tiles fail.
			cacheLaunchItemIds();
		} catch (Throwable t) {
			Activator.reporter.logException(t);
		}

		List<ITileObject> tileObjects = new ArrayList<ITileObject>();
		for (ILaunchItem item : launchItems) {
			try {
				tileObjects.add(createTileObject(item));
			} catch (Throwable t) {
				Activator.reporter.logException(t);
			}
		}
		return tileObjects;
	}

	private void cacheLaunchItemIds() {
		cachedLaunchItemIds = new ArrayList<String>();
		for (ILaunchItem item : launchItems) {
			cachedLaunchItemIds.add(item.getId());
		}
	}

	/**
	 * True only when both lists are non-null, have the same size and match id for id at each
	 * position. Two empty lists count as the same.
	 */
	private boolean sameItemIds() {

		if (launchItems == null || cachedLaunchItemIds == null) {
			return false;
		}

		if (launchItems.size() == cachedLaunchItemIds.size()) {
			for (int i = 0; i < launchItems.size(); i++) {
				if (!launchItems.get(i).getId().equals(cachedLaunchItemIds.get(i))) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	private ITileObject createTileObject(ILaunchItem item) {
		return new TileObject(item);
	}

	/**
	 * Re-loads all the launch items.
	 */
	public void reload() {
		// A disposed widget has no usable display, so reload does nothing once the composite is
		// gone.
		if (isDisposed()) {
			return;
		}

		// We sync on the entire reload operation so that it happens on display thread
		getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				// The order matters: the manager is reloaded first, then a context is built from
				// the current selection and published, and only then are the items for that
				// context fetched.
				LaunchItemsManager.instance().reload();
				ILaunchContext launchContext = createLaunchContext();
				ProductInfoUIUtils.setCurrentLaunchContext(launchContext);
				List<ITileObject> tileObjects = createTileObjects(launchContext);
				// A null result keeps the existing viewer input.
				if (tileObjects != null) {
					viewer.setInput(tileObjects);
				}
			}

		});
	}

	/**
	 * Redraws the current input without reloading or refetching any items.
	 */
	public void refresh() {
		viewer.refresh();
	}

	@Override
	public void open(OpenEvent event) {
		// Only the first selected element is launched.
		Object object = ((IStructuredSelection) event.getSelection()).getFirstElement();
		try {
			if (object instanceof TileObject) {
				// A fresh context is built at launch time, so the launch uses the selection as it
				// is now.
				ILaunchContext context = createLaunchContext();
				((TileObject) object).getLaunchItem().launch(context);
			}
		} catch (Exception e) {
			Activator.reporter.logAndShowError("Failed to open " + ((TileObject) object).getLaunchItem().getText(),
					e);
		}
	}

	/** Creates a Launch Context object containing the current selection */
	public ILaunchContext createLaunchContext() {
		// The owning view composite's product info composite holds the selection that the context
		// is built from.
		return launcherViewComposite.getProductInfoComposite().createLaunchContext();
	}

	/**
	 * Returns null for a null category or for any constant outside the four that are handled.
	 */
	public static String getCategoryTitle(ECategory category) {
		if (category != null) {
			switch (category) {
			case TOOLS:
				return TITLE_TOOLS;
			case SOFTWARE:
				return TITLE_SOFTWARE;
			case DOCUMENTATION:
				return TITLE_DOCUMENTATION;
			case RESOURCES:
				return TITLE_RESOURCES;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * Only the tools and software titles are matched. Every other string, including null, yields
	 * RESOURCES.
	 */
	public static ECategory getCategoryFromTitle(String title) {
		if (TITLE_TOOLS.equals(title)) {
			return ECategory.TOOLS;
		} else if (TITLE_SOFTWARE.equals(title)) {
			return ECategory.SOFTWARE;
		} else {
			return ECategory.RESOURCES;
		}
	}

}
