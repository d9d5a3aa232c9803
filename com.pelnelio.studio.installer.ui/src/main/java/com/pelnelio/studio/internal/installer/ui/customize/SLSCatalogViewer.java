/*
 * Extends the p2 discovery catalog viewer for the installer: it sorts items with its own sorter,
 * draws each catalog item with SLSDiscoveryItem, and copies every check change into the package
 * installation work. postDiscovery fetches the work from the provider and copies each package's
 * installed state and pending work state onto the catalog items. catalogUpdated then turns those
 * states into the viewer's checked selection. createControl must run before redraw or setFocus,
 * because it finds the ScrolledComposite those two use. Until postDiscovery has found a work
 * object, modifySelection changes only the viewer.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkProvider;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.internal.p2.discovery.Catalog;
import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.discovery.model.Tag;
import org.eclipse.equinox.internal.p2.ui.discovery.util.ControlListItem;
import org.eclipse.equinox.internal.p2.ui.discovery.util.TextSearchControl;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogConfiguration;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogViewer;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * <p>
 * A catalog viewer for packages, with a custom sorter and selection tracked
 * in the package installation work.
 */
@SuppressWarnings("restriction")
public class SLSCatalogViewer extends CatalogViewer {

	/**
	 * Set on items by PackageDiscoveryStrategy; TAG_NEW also moves items to the top of the sorted
	 * list.
	 */
	public static final Tag TAG_NEW = new Tag("isNew", "new");
	public static final Tag TAG_REPLACEMENT = new Tag("replacement", "replaces");
	/**
	 * Substring matched against item names to place them above other items of equal rank.
	 */
	private static final String SIMPLICITY = "Simplicity";

	private IPackageInstallationWorkProvider workProvider;
	/**
	 * Stays null until postDiscovery gets a work object from the provider.
	 */
	private IPackageInstallationWork work;
	private ScrolledComposite scroller;

	/**
	 * Rules are applied in this order, each deciding only on a tie of the ones before: items
	 * tagged new first, then not installed before installed, then the item with id
	 * package.studio.ide, then names containing Simplicity, then plain name order.
	 */
	private final class PackageViewerSorter extends ViewerSorter {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {

			if (e1 instanceof CatalogItem && e2 instanceof CatalogItem) {
				boolean e1Highlighted = ((CatalogItem) e1).getTags().contains(TAG_NEW);
				boolean e2Highlighted = ((CatalogItem) e2).getTags().contains(TAG_NEW);

				if (e1Highlighted && !e2Highlighted)
					return -1;
				if (!e1Highlighted && e2Highlighted)
					return 1;

				// For example, a new but installed item still sorts above an item that is neither
				// new nor installed, because the new tag is checked first.
				boolean e1Installed = ((CatalogItem) e1).isInstalled();
				boolean e2Installed = ((CatalogItem) e2).isInstalled();
				if (e1Installed && !e2Installed)
					return 1;
				if (e2Installed && !e1Installed)
					return -1;

			}

			// Reached only when both items are new or neither is, and both are installed or
			// neither is.
			if (isIDEPackageCatalogItem(e1) && e2 instanceof CatalogItem) {
				return -1;
			}

			if (isIDEPackageCatalogItem(e2) && e1 instanceof CatalogItem) {
				return 1;
			}

			if (e1 instanceof CatalogItem && e2 instanceof CatalogItem) {
				String name1 = ((CatalogItem) e1).getName();
				String name2 = ((CatalogItem) e2).getName();
				if (name1.contains(SIMPLICITY) && !name2.contains(SIMPLICITY))
					return -1;
				if (!name1.contains(SIMPLICITY) && name2.contains(SIMPLICITY))
					return 1;

				// Case-sensitive String order, so uppercase names sort before lowercase ones.
				return name1.compareTo(name2);
			}

			// Elements that are not catalog items, such as categories, use the default sorter
			// order.
			return super.compare(viewer, e1, e2);
		}

		private boolean isIDEPackageCatalogItem(Object o) {
			if (o instanceof CatalogItem && "package.studio.ide".equals(((CatalogItem) o).getId())) //$NON-NLS-1$
				return true;
			return false;
		}
	}

	/**
	 * Constructor.
	 *
	 * @param catalog
	 *            the catalog to show
	 * @param configuration
	 *            the catalog viewer configuration
	 * @param workProvider
	 *            provider of the package installation work
	 */
	public SLSCatalogViewer(Catalog catalog, IShellProvider shellProvider, IRunnableContext context,
			CatalogConfiguration configuration, IPackageInstallationWorkProvider workProvider) {
		super(catalog, shellProvider, context, configuration);
		this.workProvider = workProvider;
	}

	@Override
	public void createControl(Composite parent) {
		// The controls must exist first, because both tree walks below search the created widgets.
		super.createControl(parent);

		// Hide the text filter unless configured otherwise.
		if (!getConfiguration().isShowTextFilter())
			this.hideTextFilter(getControl());

		// Show the check box selection for installed connectors if
		// required by the configuration.
		if (getConfiguration().isShowInstalledFilter()) {
			// Not reached with PackageComposite's settings, which turn the installed filter off.
			setShowInstalled(true);
		}

		// Hook mouse wheel scrolling and page increment on the scrolled composite.
		hookScrolledComposite(getControl());

		// Install a custom sorter for packages.
		getViewer().setSorter(new PackageViewerSorter());
	}

	/**
	 * Hides the text search contained in the target control if any.
	 */
	protected void hideTextFilter(Control control) {
		// Hides the parent of the search control, not the control alone, and walks every child
		// composite recursively.
		if (control instanceof TextSearchControl) {
			// Hidden and left out of the layout, so the filter takes no space.
			LayoutUtils.setVisibleAndIncluded(control.getParent(), false);
		} else if (control instanceof Composite) {
			for (Control kid : ((Composite) control).getChildren())
				hideTextFilter(kid);
		}
	}

	/**
	 * Finds the scrolled composite, hooks up scrolling with the mouse wheel
	 * and adjusts the vertical page increment on resize.
	 */
	protected void hookScrolledComposite(Control control) {
		if (control instanceof ScrolledComposite) {
			// Stored for redraw and setFocus; the walk stops at the first ScrolledComposite found
			// on each branch.
			scroller = (ScrolledComposite) control;
			control.addMouseWheelListener(new MouseWheelListener() {
				public void mouseScrolled(MouseEvent e) {
					((ScrolledComposite) e.widget).traverse(e.count > 0 ? SWT.TRAVERSE_PAGE_PREVIOUS : SWT.TRAVERSE_PAGE_NEXT);
				}
			});
			control.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					ScrollBar bar = ((ScrolledComposite) e.widget).getVerticalBar();
					if (bar != null)
						bar.setPageIncrement(1 + (bar.getMaximum() / 4));
				}
			});
		} else if (control instanceof Composite) {
			for (Control kid : ((Composite) control).getChildren())
				hookScrolledComposite(kid);
		}
	}

	@Override
	protected ControlListItem<?> doCreateViewerItem(Composite parent, Object element) {
		// Catalog items get the custom item control, which is given this viewer; other elements,
		// such as categories, keep the default item.
		if (element instanceof CatalogItem)
			return new SLSDiscoveryItem(parent, SWT.NONE, getResources(), shellProvider, (CatalogItem) element, this);
		else
			return super.doCreateViewerItem(parent, element);
	}

	public IPackageInstallationWork getWork() {
		return work;
	}

	public void modifySelection(CatalogItem connector, PackageWorkState state) {
		// Wraps the single change in a map so that it goes through the same path as bulk changes.
		modifySelection(Collections.singletonMap(connector, state));
	}

	public void modifySelection(Map<CatalogItem, PackageWorkState> selections) {
		Map<IPackageDescriptor, PackageWorkState> workStates = new HashMap<>();

		for (Map.Entry<CatalogItem, PackageWorkState> selection : selections.entrySet()) {
			CatalogItem connector = selection.getKey();
			PackageWorkState state = selection.getValue();

			IPackageDescriptor pkg = (IPackageDescriptor) connector.getData();

			// Call super to select/unselect the connector.
			super.modifySelection(connector, PackageWorkState.isInstall(state));
			workStates.put(pkg, state);
		}

		// Before postDiscovery has found a work object, only the viewer checks change.
		if (work == null)
			return;
		// Update selection.
		work.updateWorkStates(workStates);
	}

	/**
	 * Must run before catalogUpdated for the checked selection to be built, since that method
	 * returns early while work is null.
	 */
	protected void postDiscovery() {
		work = workProvider.getInstallationWork();
		if (work == null)
			return;

		for (Object object : getCatalog().getItems()) {
			CatalogItem connector = (CatalogItem) object;
			IPackageDescriptor desc = (IPackageDescriptor) connector.getData();

			PackageInstallState state = work.getCurrentState().getInstallState(desc);
			// Any install state other than INSTALLED marks the item as not installed.
			connector.setInstalled(state == PackageInstallState.INSTALLED);

			// Update viewer item with selection obtained from the installation work.
			PackageWorkState workState = work.getWorkState(desc);
			// A package is selected when it has any pending work state except REMOVE; no state
			// means not selected.
			connector.setSelected(workState != null && workState != PackageWorkState.REMOVE);
		}
	}

	@Override
	protected void catalogUpdated(boolean wasCancelled, boolean wasError) {
		// The superclass update runs first, so the selection set below is applied on top of it.
		super.catalogUpdated(wasCancelled, wasError);

		// No installation work available.
		if (work == null)
			return;

		// Check installed items and items with a pending work state other than remove.
		List<CatalogItem> checked = new ArrayList<>(1);
		for (Object object : getCatalog().getItems()) {
			CatalogItem connector = (CatalogItem) object;
			// Installed items are always checked, whatever their work state, including REMOVE.
			if (connector.isInstalled()) {
				checked.add(connector);
				continue;
			}

			IPackageDescriptor desc = (IPackageDescriptor) connector.getData();
			PackageWorkState workState = work.getWorkState(desc);
			if (workState != null && workState != PackageWorkState.REMOVE)
				checked.add(connector);

		}

		// Set the proper selection.
		setSelection(new StructuredSelection(checked));
	}

	public void redraw(final CatalogItem item) {
		// Save the scrolling position.
		final Point origin = scroller.getOrigin();
		// Update the item and restore the scrolling position.
		viewer.update(item, null);
		// Restores the origin saved above, so updating one item leaves the scroll position where
		// it was.
		scroller.setOrigin(origin);
	}

	public boolean setFocus() {
		// Focus is forced later on the UI thread, after pending events, so the scroller may have
		// been disposed by then.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!scroller.isDisposed())
					scroller.forceFocus();
			}
		});
		// Returns true at once, before focus has actually moved.
		return true;
	}
}
