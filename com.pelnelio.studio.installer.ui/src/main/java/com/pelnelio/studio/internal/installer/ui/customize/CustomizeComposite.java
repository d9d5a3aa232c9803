/*
 * Shows the packages of an installation session grouped by the page type of their category, and
 * rebuilds its widgets only when the work states of the given packages change. refreshPackages
 * takes a snapshot of each package's work state and compares it with the previous snapshot. When
 * they differ, it disposes every child and creates one PackageComposite per page type, placed
 * inside a CTabFolder when there are several. selectAll, selectNone, isAnySelected and
 * isAnyInstallable all go through the kept list of PackageComposites, so they reflect only the
 * last rebuild.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkProvider;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Composite displaying a selectable list of packages.
 */
public class CustomizeComposite extends Composite implements IPackageInstallationWorkProvider {

	/**
	 * Cleared and refilled on each rebuild, with one entry per page type shown, so the selection
	 * methods act only on the current composites.
	 */
	private List<PackageComposite> packageComposites = new ArrayList<PackageComposite>(1);

	private IPackageInstallationWork work;

	private Composite selectorComposite;

	/**
	 * Work-state snapshot from the last rebuild, keyed by package; it is null until the first
	 * refresh, which makes that first call always build widgets.
	 */
	private Map<IPackageDescriptor, PackageWorkState> prevPackages;

	/**
	 * Page type this composite is limited to; null lets packages of every page type through, each
	 * type in its own group.
	 */
	private EPageType pageType;

	public CustomizeComposite(Composite parent, EPageType pageType, IPackageInstallationWork work) {
		super(parent, SWT.NONE);
		this.pageType = pageType;
		this.work = work;
		GridLayoutFactory.fillDefaults().applyTo(this);
		selectorComposite = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(selectorComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(selectorComposite);
	}

	/**
	 * Refresh the current packages view for the displayed packages without recreating the section if possible.
	 * 
	 * @param packages the packages that make up the composite
	 */
	public void refreshPackages(IPackageDescriptor[] packages) {
		// check if work cache for packages found changed
		Map<IPackageDescriptor, PackageWorkState> newStates = new HashMap<IPackageDescriptor, PackageWorkState>();
		// Duplicate descriptors in the array collapse to one map entry.
		for (IPackageDescriptor pkg : packages)
			newStates.put(pkg, work.getWorkState(pkg));

		// Map equality compares both the packages and their states, so a changed state or a
		// changed package set triggers a full rebuild, while identical states leave the widgets
		// untouched.
		if (prevPackages == null || !prevPackages.equals(newStates)) {
			prevPackages = newStates;

			// dispose all widgets
			for (Control child : selectorComposite.getChildren()) {
				child.dispose();
			}

			// delete package composite list
			packageComposites.clear();

			// create maps from the page type to its list of packages
      Map<EPageType, List<IPackageDescriptor>> pagesToPackages = new LinkedHashMap<EPageType, List<IPackageDescriptor>>();

			// Hidden packages are skipped before grouping, so an array of only hidden packages
			// ends with the no-packages label.
			for (IPackageDescriptor pkg : packages) {
        if (!pkg.isHidden()) {
          // A package whose category id has no descriptor in its registry is grouped under OTHER.
          EPageType page = EPageType.OTHER;
          ICategoryDescriptor cat = pkg.getRegistry().findCategoryDescriptor(pkg.getCategoryId());
          if (cat != null)
            page = cat.getPageType();
          if (pageType == null || pageType == page) {
            // The LinkedHashMap keeps page types in the order their first package appears, which
            // sets the tab order.
            List<IPackageDescriptor> pagePkgs = pagesToPackages.get(page);
            if (pagePkgs == null) {
              pagePkgs = new ArrayList<IPackageDescriptor>();
              pagesToPackages.put(page, pagePkgs);
            }
            pagePkgs.add(pkg);
          }
        }
			}

			int pageCount = pagesToPackages.size();

			// With nothing to show, for example because every package is hidden or none matches
			// pageType, a centred wrapping label fills the area.
			if (pageCount == 0) {
				Label label = new Label(selectorComposite, SWT.WRAP);
				label.setText(Messages.getString("CustomizeComposite.labelNoPackagesAvailable"));
				GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(label);
			} else {
				CTabFolder tabs = null;
				// A tab folder is created only for two or more page types; a single group is laid
				// out directly in selectorComposite.
				if (pageCount > 1) {
					tabs = new CTabFolder(selectorComposite, SWT.TOP | SWT.FLAT);
					GridDataFactory.fillDefaults().grab(true, true).applyTo(tabs);
				}

				for (Map.Entry<EPageType, List<IPackageDescriptor>> ent : pagesToPackages.entrySet()) {
					PackageComposite pkgComposite;
					// This local shadows the pageType field, so inside the loop it is the group's
					// page type, not the filter.
					EPageType pageType = ent.getKey();
					if (tabs != null) {
						final CTabFolder fTabs = tabs;

						CTabItem page = new CTabItem(tabs, SWT.NONE);
						pkgComposite = new PackageComposite(tabs, pageType, this, ent.getValue());
						page.setControl(pkgComposite);
						page.setText(pageType.getLabel());
						tabs.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// The PackageComposite of the selected tab is initialized on
								// selection; the null check covers a folder with no selected tab.
								if ( fTabs.getSelection() != null ) 
									((PackageComposite)fTabs.getSelection().getControl()).initialize();
							}
						});

						// sync tabs with local tree initialization
						tabs.setSelection(0);
						((PackageComposite)fTabs.getSelection().getControl()).initialize();
					} else {
						// In the single-group case the composite fills the selector and is
						// initialized at once, because no tab selection will trigger it.
						pkgComposite = new PackageComposite(selectorComposite, pageType, this, ent.getValue());
						GridDataFactory.fillDefaults().grab(true, true).applyTo(pkgComposite);
						pkgComposite.initialize();
					}
					packageComposites.add(pkgComposite);
				}
			}
		}
	}

	public IPackageInstallationWork getInstallationWork() {
		return work;
	}

	public void selectAll() {
		for (PackageComposite pc : packageComposites) {
			pc.selectAll();
		}
	}

	public void selectNone() {
		for (PackageComposite pc : packageComposites) {
			pc.selectNone();
		}
	}

	/**
	 * @return flag indicating whether any of these packages are selected
	 */
	public boolean isAnySelected() {
		for (PackageComposite pc : packageComposites) {
			if (pc.isAnySelected())
				return true;
		}
		return false;
	}

	@Override
	public boolean setFocus() {
		Control[] kids = selectorComposite.getChildren();
		// Focus goes to the first child (the tab folder, the single PackageComposite or the empty
		// label), or to selectorComposite when nothing has been built.
		return (kids.length == 0 ? selectorComposite : kids[0]).setFocus();
	}

	/**
	 * @return boolean indicating whether any packages have an installable state
	 */
	public boolean isAnyInstallable() {
		// Returns false when no PackageComposite exists, as before the first refresh or after an
		// empty one.
		for (PackageComposite pc : packageComposites) {
			if (pc.isAnyInstallable())
				return true;
		}
		return false;
	}

}
