/*
 * Builds an expand bar that can hold up to three child panes (updates, device support, new
 * packages) and shows only the panes for which the update data has content. The expected order is
 * construction, then setUpdatesInfo, then go, and later performUpdates. setUpdatesInfo creates one
 * installation work object, hands it to every shown pane and records those panes in
 * visibleComposites. performUpdates then uses that list to put the panes into review mode and to
 * have each add its changes to a CoreInstaller before the installer runs.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.internal.api.core.manager.BaseRegistry;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ExpandAdapter;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/** A composite that handles updating and installing.
 */
public class UpdateInstallComposite extends Composite {
	//data
	private PackageUpdatesInfo updatesInfo;

	//state
	private UpdateInstallUpdatesComposite updatesComposite;
	private CExpandItem updatesItem;
	private CExpandBar bar;
	private Composite barComposite;
	private UpdateInstallDeviceSupportComposite deviceSupportComposite;
	private CExpandItem deviceSupportItem;
	private CExpandItem newPackagesItem;
	private UpdateInstallNewSoftwareComposite newPackagesComposite;
	/**
	 * Rebuilt by every setUpdatesInfo call, in the order updates, device support, new packages;
	 * only these panes are put into review mode and asked to apply updates.
	 */
	private List<IUpdateInstallComposite> visibleComposites = new ArrayList<IUpdateInstallComposite>(3);

	private final Map<String, Object> itemStyle= new HashMap<String, Object>();
	/**
	 * Replaced on each setUpdatesInfo call. The same instance is shared by all shown panes and is
	 * passed back to them in performUpdates.
	 */
	private IPackageInstallationWork work;


	/** Standard constructor with 2 args. */
	public UpdateInstallComposite(Composite parent, int style) {
		super(parent, style);

		// Filled once here; setUpdatesInfo passes this same map to every item currently in the bar
		// through setAttributes.
		itemStyle.put("COLOR_TITLE_BACKGROUND_FILL", ColorConstants.lightGray); //$NON-NLS-1$
		itemStyle.put("COLOR_TITLE_BACKGROUND", ColorConstants.white); //$NON-NLS-1$
		itemStyle.put("FLAG_INDICATOR_RIGHT", false); //$NON-NLS-1$

		GridLayoutFactory.fillDefaults().applyTo(this);
		// Must run before hookEvents, which attaches listeners to barComposite and bar; until
		// createExpandBar runs, both fields are null.
		createExpandBar(this);

		hookEvents();
	}

	/** Creates the expand bar and the 3 composites that may be placed within:
	 * 1. Updates
	 * 2. Device Support
	 * 3. New Packages */
	private void createExpandBar(Composite parent) {
		barComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(barComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(barComposite);

		bar = new CExpandBar(barComposite, SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(bar);

		// The three panes are created once with the bar as parent but stay unattached;
		// setUpdatesInfo wraps them in expand items as needed and reuses them on later calls.
		updatesComposite = new UpdateInstallUpdatesComposite(bar, SWT.NONE);
		deviceSupportComposite = new UpdateInstallDeviceSupportComposite(bar, SWT.NONE);
		newPackagesComposite = new UpdateInstallNewSoftwareComposite(bar, SWT.NONE);
	}

	protected void hookEvents() {
		barComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				//we take the entire client area
				Rectangle area = barComposite.getClientArea();
				//expansion bar computed height = spacing * (items.count - 1)
				int headerHeights = - bar.getSpacing();
				for(CExpandItem item : bar.getItems()) {
					headerHeights += item.getHeaderHeight() + (bar.getSpacing()*2);
				}

				int per = (area.height / Math.max(1, bar.getItemCount()));
				//split the remaining height evenly among the items
				for(CExpandItem item : bar.getItems()) {
					Point sz = item.getControl().computeSize(area.width, per-(headerHeights /bar.getItemCount()));
					//now assign height
					item.setHeight(sz.y);
				}
			}
		});

		bar.addExpandListener(new ExpandAdapter() {
			@Override
			public void itemExpanded(ExpandEvent e) {
				// The cast relies on every item's control implementing IUpdateInstallComposite,
				// which holds for the three items this class creates. Focus is posted with
				// asyncExec so it happens after the expand event has finished.
				final IUpdateInstallComposite updateComposite  = (IUpdateInstallComposite) ((CExpandItem)e.item).getControl();
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						updateComposite.setFocusControl();
					}
				});
			}
		});
	}

	/** Updates the item texts of the expand items.
	 * Runs asynchronously on the display thread.
	 */
	public void refreshItemTexts() {
		// Texts are read when the runnable executes, so several quick calls all show the latest
		// state. The work listener below calls this method on each change to selections or
		// configuration.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (CExpandItem item : bar.getItems()) {
					if (item.getControl() instanceof IUpdateInstallComposite) {
						IUpdateInstallComposite uc = (IUpdateInstallComposite)item.getControl();
						item.setText(uc.getItemText());
					}
				}
			}
		});
	}

	public void setUpdatesInfo(PackageUpdatesInfo info) {
		this.updatesInfo = info;

		work =  InstallerUI.createInitialInstallerWork(Display.getDefault().getActiveShell(), updatesInfo.getRegistryInfo());
		work.addListener(new IPackageInstallationWorkListener() {
			@Override
			public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> states) {
				refreshItemTexts();
			}

			@Override
			public void changedConfiguration(IPackageInstallationWork work, IPackageConfiguration oldConf, IPackageConfiguration conf) {
				refreshItemTexts();
			}
		});

		// Cleared because each section below re-adds its pane only when that pane is shown.
		visibleComposites.clear();

		//create or dispose the expansion items depending on the available information
		if(updatesInfo.hasAnyUpdates()) {
			if (updatesItem != null) {
				updatesItem.dispose();
			}
			updatesItem = new CExpandItem(bar, SWT.NONE);
			updatesItem.setControl(updatesComposite);
			visibleComposites.add(updatesComposite);
		} else if (updatesItem != null) {
			updatesItem.dispose();
			updatesItem = null;
		}

		// Device support is shown when either the new kits or the new parts are non-empty.
		if (updatesInfo.getNewKits().isEmpty() && updatesInfo.getNewParts().isEmpty()) {
			if (deviceSupportItem != null) {
				deviceSupportItem.dispose();
				deviceSupportItem = null;
			}
		} else {
			if (deviceSupportItem != null) {
				deviceSupportItem.dispose();
			}
			deviceSupportItem = new CExpandItem(bar, SWT.NONE);
			deviceSupportItem.setControl(deviceSupportComposite);
			visibleComposites.add(deviceSupportComposite);
		}

		if (updatesInfo.getNewPackages().isEmpty() == false) {
			if (newPackagesItem != null) {
				newPackagesItem.dispose();
			}
			newPackagesItem = new CExpandItem(bar, SWT.NONE);
			newPackagesItem.setControl(newPackagesComposite);
			visibleComposites.add(newPackagesComposite);
		} else if (newPackagesItem != null) {
			newPackagesItem.dispose();
			newPackagesItem = null;
		}
		// The resize handler reads this spacing when it computes item heights.
		bar.setSpacing(6);

		for (CExpandItem item : bar.getItems()) {
			item.setAttributes(itemStyle);
		}

		//go through composites, setting info for each
		for (CExpandItem item : bar.getItems()) {
			if (item.getControl() instanceof IUpdateInstallComposite) {
				IUpdateInstallComposite installComposite = (IUpdateInstallComposite)item.getControl();
				//send necessary data
				installComposite.setWork(work);
				installComposite.setUpdatesInfo(info);
				//now tell it to go -- data is ready
				installComposite.go();

				//done with construction -- set the item text
				item.setText(installComposite.getItemText());
			}
		}

	}

	public void go() {
		//expand all items
		if (bar.getItemCount() > 0) {
			// Needs setUpdatesInfo to have run first. With no items nothing happens; otherwise
			// every item is expanded and the first one in bar order receives focus.
			CExpandItem first = null;
			for (CExpandItem item : bar.getItems()) {
				if (first == null) {
					first = item;
				}
				item.setExpanded(true);
			}

			//the first item should have focus
			final IUpdateInstallComposite updateComposite  = (IUpdateInstallComposite) first.getControl();
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					updateComposite.setFocusControl();
				}
			});
		}
	}

	/** Sets enabled all contents and puts the visible composites into review mode.
	 */
	public void setEnabledForReview() {
		SWTUtils.setEnabledFull(this, true);
		for (IUpdateInstallComposite installComposite : visibleComposites) {
			installComposite.updateForReview();
		}
	}

	/** Performs the updating of the system. Failures are thrown as a {@link CoreException};
	 * cancellation results in an {@link InterruptedException}.
	 */
	public void performUpdates(IProgressMonitor monitor) throws CoreException, InterruptedException {
		// syncExec waits until the panes are enabled and in review mode before any pane adds its
		// updates to the installer.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				setEnabledForReview();
			}
		});

		InstallerUI installerUI = new InstallerUI(SWTUtils.getActiveShell());

		CoreInstaller installer = installerUI.getInstaller();
		// The installer is reset first, then each visible pane adds its updates in list order, all
		// using the shared work object.
		installer.reset();
		for (IUpdateInstallComposite installComposite : visibleComposites) {
			installComposite.applyUpdates(installer, work);
		}

		try {
			installerUI.getInstallerUI().run(monitor);
			// A run that returns normally while the monitor reports cancellation is also turned
			// into an InterruptedException.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		} catch (CoreException e) {
			// A CoreException with CANCEL severity becomes an InterruptedException and other
			// CoreExceptions are rethrown unchanged; any other Throwable is wrapped into a
			// CoreException through Activator.reporter.
			if (e.getStatus().getSeverity() == IStatus.CANCEL) {
				throw new InterruptedException();
			}
			throw e;
		} catch (InterruptedException e) {
			throw e; //canceled
		} catch (Throwable e) {
			throw Activator.reporter.newCoreException(null, e);
		} finally {
			// Runs on success, on cancellation and on failure alike.
			BaseRegistry.refreshAllNextStartup();
		}
	}
}
