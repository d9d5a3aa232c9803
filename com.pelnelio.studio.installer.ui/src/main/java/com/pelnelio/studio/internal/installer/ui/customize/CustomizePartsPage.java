/*
 * Lets the user choose parts and kits from the part-providing packages, with the tree itself held
 * in a CustomizeComposite for the PART_SUPPORT page type. The package list is read once in the
 * constructor, and refreshAvailable hands it to the composite and reports whether the composite
 * found anything installable. Page completion follows whether the work holds any work state. It is
 * rechecked on each selection change and whenever the page becomes visible.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CustomizePartsPage extends BaseCustomizePage {

	private CustomizeComposite cc;
	private IPackageDescriptor[] partPackages;

	public CustomizePartsPage(IPackageInstallationWork work, InstallSizeEstimator sizeEstimator) {
		super("customizeParts", Messages.getString("CustomizePartsPage.titleSelectParts"), null, work, sizeEstimator); //$NON-NLS-1$
		this.partPackages = work.getPartProvidingPackages();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		this.cc = new CustomizeComposite(composite, EPageType.PART_SUPPORT, work);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.cc);
		createBottomRow(composite);
		setControl(composite);
		// Registered when the control is built, so completion follows every later selection
		// change.
		work.addListener(new IPackageInstallationWorkListener() {

			@Override
			public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> states) {
				updatePageState();
			}

			@Override
			public void changedConfiguration(IPackageInstallationWork work, IPackageConfiguration oldConf, IPackageConfiguration conf) {
			}
		});

	}

	@Override
	public IPackageDescriptor[] getPackages() {
		return this.partPackages;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			updatePageState();
			cc.setFocus();
		}
	}

	@Override
	public void refreshAvailable() {
		cc.refreshPackages(getPackages());
		setAnyPackagesInstallable(cc.isAnyInstallable());
		// Relays out the composite's parent and all its descendants after the package list is
		// refreshed.
		cc.getParent().layout(true, true);

	}

	@Override
	public void updatePageState() {
		// The page is complete once any package has a work state.
		if (work.getWorkStates().isEmpty()) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}

	@Override
	public void selectAll(boolean auto) {
		// For each part-kit configuration, takes a snapshot, resets defaults, selects every
		// relevant part and kit, and fires the change with the snapshot as the old value. The
		// composite then updates its own checks; configurations of other kinds are left alone.
		IPackageDescriptor[] avail = getPackages();
		for (IPackageDescriptor pkg : avail) {
			IPackageConfiguration config = work.getConfiguration(pkg);
			if( config instanceof IPartKitPackageConfiguration ) {
				// The copy is taken before mutation so listeners receive both the earlier and the
				// changed state.
				IPackageConfiguration oldConf = config.copy();
				((IPartKitPackageConfiguration)config).setDefaults();
				((IPartKitPackageConfiguration)config).setSelectedParts(((IPartKitPackageConfiguration)config).getAllRelevantParts());
				((IPartKitPackageConfiguration)config).setSelectedKits(((IPartKitPackageConfiguration)config).getAllRelevantKits());
				work.fireChangedConfiguration(oldConf, config);
			}
		}

		cc.selectAll();
	}

	@Override
	public void selectNone() {

		// Clears the selection only through the composite; configurations are not touched here.
		cc.selectNone();
	}

}
