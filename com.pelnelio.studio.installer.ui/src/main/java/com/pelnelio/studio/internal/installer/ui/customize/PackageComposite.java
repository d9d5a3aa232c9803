/*
 * Builds an installer page that lists packages in a checkable catalog and lets callers select all,
 * select none or ask about the selection. The constructor builds three pieces: a discovery Catalog
 * fed by PackageDiscoveryStrategy from the page's package list, a CatalogConfiguration, and an
 * SLSCatalogViewer that records check changes in the work from the provider. Discovery does not
 * run on construction: initialize must be called when the page is shown, and only its first call
 * updates the catalog. selectAll, selectNone and isAnyInstallable work on whatever items that
 * update produced.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkProvider;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.RunnableContextDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.internal.p2.discovery.Catalog;
import org.eclipse.equinox.internal.p2.discovery.DiscoveryCore;
import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogConfiguration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Composite wrapping a package catalog viewer. The catalog is not updated
 * while JUnit tests are running.
 */
@SuppressWarnings("restriction")
public class PackageComposite extends Composite {

	private SLSCatalogViewer viewer;
	private Catalog catalog;
	private CatalogConfiguration configuration;
	/**
	 * Set by the first call to initialize, including under JUnit, so the catalog update is never
	 * attempted more than once.
	 */
	protected boolean initializedCatalog;
	private List<IPackageDescriptor> pagePkgs;
	private IPackageInstallationWorkProvider workProvider;

	public PackageComposite(final Composite parent, EPageType page, IPackageInstallationWorkProvider workProvider,
			List<IPackageDescriptor> pagePkgs) {
		super(parent, SWT.NONE);
		// Both fields must be assigned before createCatalog runs, because it reads pagePkgs and
		// workProvider.
		this.workProvider = workProvider;
		this.pagePkgs = pagePkgs;
		GridLayoutFactory.fillDefaults().margins(2, 2).applyTo(this);
		// Create and configure the catalog.
		catalog = createCatalog(page);
		configuration = createConfiguration();
		// Installed packages stay listed, but the viewer does not offer the checkbox that filters
		// them.
		configuration.setShowInstalled(true);
		configuration.setShowInstalledFilter(false);
		// For example, with 15 packages the text filter is switched off; with 16 or more it is
		// left at the configuration's default.
		if (pagePkgs.size() < 16) // hide filter if not too many items on it
			configuration.setShowTextFilter(false);

		// Create the catalog viewer.
		viewer = new SLSCatalogViewer(catalog, new SameShellProvider(parent), new RunnableContextDialog(parent.getShell(),
				Messages.getString("PackageComposite.dialogTitleGatheringExtensions"), CustomizeConstants.DIALOG_DELAY_MS), configuration,
				workProvider); //$NON-NLS-1$
		// createControl reads the configuration set above, so the text filter setting must be made
		// before this call.
		viewer.createControl(this);

		// Let the control fill the composite.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
	}

	/**
	 * Later calls skip discovery and only recompute whether the page is complete.
	 */
	public void initialize() {
		if (!initializedCatalog) {
			// Update the catalog on first activation, except under JUnit.
			if (!DevModeUtils.isJUnitRunning()) {
				viewer.updateCatalog();
				viewer.getControl().setFocus();
			}
			initializedCatalog = true;
		}
		// The page counts as complete when at least one item is checked, whether or not the
		// catalog was updated.
		viewer.setComplete(!viewer.getCheckedItems().isEmpty());
	}

	/**
	 * The page argument is not used; the catalog's one discovery strategy comes from the page's
	 * packages and the update info of the current installation work.
	 */
	private Catalog createCatalog(EPageType page) {
		Catalog catalog = new Catalog();
		catalog.setEnvironment(DiscoveryCore.createEnvironment());
		// Do not verify update site availability.
		catalog.setVerifyUpdateSiteAvailability(false);

		// Add the discovery strategy.
		catalog.getDiscoveryStrategies().add(
				new PackageDiscoveryStrategy(pagePkgs, workProvider.getInstallationWork().getPackageUpdatesInfo()));

		return catalog;
	}

	/**
	 * Site verification is off here as well as on the catalog, so neither one checks update site
	 * availability.
	 */
	private static CatalogConfiguration createConfiguration() {
		CatalogConfiguration configuration = new CatalogConfiguration();
		configuration.setShowTagFilter(false);
		configuration.setVerifyUpdateSiteAvailability(false);
		return configuration;
	}

	public void selectAll() {
		Control control = viewer.getViewer().getControl();
		if (control == null)
			return;

		// Redraw is held off while every item changes, so the list repaints once instead of once
		// per item.
		control.setRedraw(false);

		Map<CatalogItem, PackageWorkState> modifyMap = new HashMap<>();
		for (Object obj : viewer.getCatalog().getItems()) {
			// Installed items are also mapped to INSTALL; the whole map goes to the viewer in one
			// call, so the work gets a single update.
			modifyMap.put((CatalogItem) obj, PackageWorkState.INSTALL);
		}
		viewer.modifySelection(modifyMap);

		viewer.refresh();
		control.setRedraw(true);

		setFocus();
	}

	public void selectNone() {
		Control control = viewer.getViewer().getControl();
		if (control == null)
			return;

		control.setRedraw(false);

		Map<CatalogItem, PackageWorkState> modifyMap = new HashMap<>();
		for (Object obj : viewer.getCatalog().getItems()) {
			// A null state means no pending work for the package; HashMap accepts null values.
			modifyMap.put((CatalogItem) obj, null);
		}
		viewer.modifySelection(modifyMap);

		viewer.refresh();
		control.setRedraw(true);

		setFocus();
	}

	public boolean isAnySelected() {
		// Reports the viewer's complete flag, which initialize sets from whether any item is
		// checked.
		return viewer.isComplete();
	}

	@Override
	public boolean setFocus() {
		return viewer.setFocus();
	}

	/**
	 * Returns true as soon as one item is not installed, and false for an empty catalog.
	 */
	public boolean isAnyInstallable() {
		for (Object obj : viewer.getCatalog().getItems()) {
			if (!((CatalogItem) obj).isInstalled()) {
				return true;
			}
		}
		return false;
	}

}
