/*
 * Shows newly available parts and kits in a checkbox tree beside a description pane, lets the user
 * choose which of them to install, and then carries out that choice. The constructor builds the
 * widgets and the check listener. setUpdatesInfo must then run before go, updateForReview,
 * getItemText or applyUpdates, because it creates the content provider and the check helper those
 * methods use. While checks change, checking a kit also checks its allowed parts, and the checked
 * parts are copied into each part-providing package configuration of the work given to setWork.
 * applyUpdates queues installs, registers and enables the checked parts and kits, widens package
 * selections and queues the matching optional software.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.ui.DescriptionComposite;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.api.ui.viewers.ICheckGreyTreeHelperListener;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.config.PartKitConfigurationContentProvider;
import com.pelnelio.studio.internal.api.installer.ui.config.PartKitLabelProvider;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.BasePartKitLabelProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UpdateInstallDeviceSupportComposite extends Composite implements
		IUpdateInstallComposite {

	/**
	 * Created in the constructor, so it exists before setUpdatesInfo replaces its content and
	 * label providers.
	 */
	private CheckboxTreeViewer partKitViewer;
	private DescriptionComposite description;

	/**
	 * Stays null until setUpdatesInfo runs, and go, getItemText and applyUpdates dereference it
	 * without a check.
	 */
	private PackageUpdatesInfo updatesInfo;
	/**
	 * Holds the set of checked elements that the check listener and applyUpdates read; a new
	 * helper is built on every setUpdatesInfo call.
	 */
	private CheckGreyTreeHelper<Object> checkHelper;
	/**
	 * Read by the check listener on every check change, so setWork must run before the user
	 * toggles any checkbox.
	 */
	private IPackageInstallationWork work;
	/**
	 * Built once in hookEvents and attached to each new helper in setUpdatesInfo; updateForReview
	 * detaches it.
	 */
	private ICheckGreyTreeHelperListener<Object> checkTreeListener;

	public UpdateInstallDeviceSupportComposite(Composite parent, int style) {
		super(parent, style);

		GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(this);
		createTreeAndNotes(this);
		hookEvents();
	}

	@Override
	public void setFocusControl() {
		partKitViewer.getControl().setFocus();
	}

	private void createTreeAndNotes(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
		sash.setSashWidth(12);
		sash.setBackground(sash.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		createTree(sash);
		createNotes(sash);
		// Splits the sash evenly between the tree and the description pane.
		sash.setWeights(new int[] { 50, 50 });
	}

	private void createTree(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.getString("UpdateInstallDeviceSupportComposite.labelDevices")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

		partKitViewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		LayoutUtils.createIndented(composite).applyTo(partKitViewer.getTree());
		partKitViewer.getTree().setHeaderVisible(false);
		partKitViewer.getTree().setLinesVisible(false);
		// Temporary provider that is replaced in setUpdatesInfo by one bound to the check helper.
		partKitViewer.setLabelProvider(new BasePartKitLabelProvider());
		// Ranks kits before category nodes and category nodes before parts. Any other element
		// keeps ViewerSorter's default category of 0, so it sorts ahead of kits; within one
		// category, items are ordered by label text.
		partKitViewer.setSorter(new ViewerSorter() {
			@Override
			public int category(Object element) {
				if (element instanceof IKitDescriptor) {
					return 1;
				} else if (element instanceof PartKitConfigurationContentProvider.Category) {
					return 2;
				} else if (element instanceof IPartDescriptor) {
					return 3;
				} else {
					return super.category(element);
				}
			}
		});
	}

	private void createNotes(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("UpdateInstallDeviceSupportComposite.labelDescription")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		description = new DescriptionComposite(composite, SWT.BORDER);
		LayoutUtils.createIndented(composite).grab(true, true).applyTo(description);
	}

	protected void hookEvents() {
		partKitViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first selected element is described; an empty selection yields null,
				// which clears the pane.
				Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (obj instanceof IDescriptor) {
					description.setDescribable((IDescribable) obj);
				} else {
					clearDescription();
				}
			}
		});

		checkTreeListener = new ICheckGreyTreeHelperListener<Object>() {
			@Override
			public void changedState(Collection<Object> elements, boolean checked) {
				boolean changed = false;
				// Only checking spreads from a kit to its parts; unchecking a kit leaves its parts
				// checked.
				if (checked) {
					for (Object obj : elements) {
						if (obj instanceof IKitDescriptor) {
							IKitDescriptor kit = (IKitDescriptor) obj;
							for (String partId : kit.getAllowedPartIds()) {
								// Allowed part ids that the registry's part manager cannot resolve
								// are skipped.
								IPartDescriptor part = updatesInfo.getRegistryInfo().getPartManager().findDescriptor(partId);
								if (part != null) {
									// add returns false for parts that are already checked. For
									// example, if a kit allows three parts and two are already
									// checked, only one is added, and that is enough to trigger
									// the grey-state refresh below.
									if (checkHelper.getCheckedElements().add(part)) {
										changed = true;
									}
								}
							}
						}
					}

					if (changed) {
						checkHelper.updateCheckGreyState();
					}
				}

				// Passing null properties refreshes the new kit rows in full after every change.
				partKitViewer.update(updatesInfo.getNewKits().toArray(), null);
				// Update configurations in package work as well.
				// Refresh the parts configurations for package according to
				// new selections.
				for (IPackageDescriptor partPkg : work.getPartProvidingPackages()) {
					IPackageConfiguration conf = work.getConfiguration(partPkg);
					if (conf instanceof IPartKitPackageConfiguration) {
						IPartKitPackageConfiguration pkgConf = (IPartKitPackageConfiguration) conf;
						// The copy is taken before the change so that listeners receive both the
						// previous and the new configuration.
						IPackageConfiguration oldConf = pkgConf.copy();
						Set<IPartDescriptor> parts = new HashSet<IPartDescriptor>();
						for (Object obj : checkHelper.getCheckedElements()) {
							if (obj instanceof IPartDescriptor) {
								parts.add((IPartDescriptor) obj);
							}
						}
						// Limits the selection to parts this package can provide. For example,
						// checked {A,B,C} and relevant {B,C,D} give {B,C}. The result replaces the
						// old selection, so unchecking a part also removes it from the package.
						parts.retainAll(pkgConf.getAllRelevantParts());
						pkgConf.setSelectedParts(parts);
						work.fireChangedConfiguration(oldConf, pkgConf);
					}
				}
			}
		};
	}

	protected void clearDescription() {
		description.setDescribable(null);
	}

	@Override
	public void setWork(IPackageInstallationWork work) {
		this.work = work;
	}

	@Override
	public void setUpdatesInfo(PackageUpdatesInfo updatesInfo) {
		this.updatesInfo = updatesInfo;
		// The set keeps each parent id once, even when many new parts share one parent.
		Collection<String> groups = new HashSet<String>();
		for (IPartDescriptor part : updatesInfo.getNewParts()) {
			groups.add(part.getParent().getId());
		}
		ICompatibilityQuery<IPartDescriptor> partCompatibility = PartCompatibility.fromGrammar(new ArrayList<String>(groups));
		partKitViewer.setContentProvider(new PartKitConfigurationContentProvider(updatesInfo.getRegistryInfo(), partCompatibility, updatesInfo.getNewParts(), updatesInfo.getNewKits()));
		// AUTO_CHECK_CHILDREN makes the helper check a node's children together with the node.
		checkHelper = new CheckGreyTreeHelper<Object>(partKitViewer, Object.class, CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		checkHelper.addListener(checkTreeListener);
		// Binds the label provider to the check helper created just above, so this must follow the
		// helper's creation.
		partKitViewer.setLabelProvider(new PartKitLabelProvider(checkHelper, updatesInfo.getRegistryInfo().getPartManager()));
	}

	@Override
	public void go() {
		// Input comes first, so there are tree items to expand and check.
		partKitViewer.setInput(updatesInfo);
		partKitViewer.expandToLevel(2);
		// Every element starts out checked, so an untouched dialog installs all the new parts and
		// kits.
		checkHelper.selectAll();
		clearDescription();
	}

	@Override
	public void updateForReview() {
		// From here on the tree is read-only: the listener below resets each clicked checkbox to
		// whether its element is in the helper's checked set.
		checkHelper.dispose();
		partKitViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				partKitViewer.setChecked(event.getElement(), checkHelper.getCheckedElements().contains(event.getElement()));
			}
		});
		checkHelper.removeListener(checkTreeListener);
	}

	@Override
	public String getItemText() {
		// Fills the message pattern with the number of new parts and the number of new kits.
		return MessageFormat.format(Messages.getString("UpdateInstallDeviceSupportComposite.messageNewDeviceSupport"), updatesInfo.getNewParts().size(), updatesInfo.getNewKits().size()); //$NON-NLS-1$
	}

	@Override
	public void applyUpdates(CoreInstaller installer, IPackageInstallationWork installerWork) throws CoreException {
		// Queue new parts and kits in the Profile for install.
		installer.queueInstallIUs(updatesInfo.getProfileId(), updatesInfo.getNewPartIUs());
		// All new part and kit units are queued, whatever was checked; only the checked ones are
		// registered and enabled below.
		installer.queueInstallIUs(updatesInfo.getProfileId(), updatesInfo.getNewKitIUs());
		// Register and enable the new parts and kits.
		IPartManager partManager = Part.manager();
		IKitManager kitManager = Kit.manager();
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>();
		List<IKitDescriptor> kits = new ArrayList<IKitDescriptor>();
		List<String> partIds = new ArrayList<String>();
		for (Object el : checkHelper.getCheckedElements()) {
			if (el instanceof IPartDescriptor) {
				final IPartDescriptor part = (IPartDescriptor) el;
				// A copy is registered only when the id is unknown; an existing descriptor is kept
				// but still enabled.
				if (partManager.findDescriptor(part.getId()) == null) {
					partManager.registerDescriptor((IPartDescriptor) part.copy());
				}
				// Ids of checked parts are gathered here for the optional software lookup at the
				// end.
				partIds.add(part.getId());
				parts.add(part);
			} else if (el instanceof IKitDescriptor) {
				final IKitDescriptor kit = (IKitDescriptor) el;
				if (kitManager.findDescriptor(kit.getId()) == null) {
					kitManager.registerDescriptor((IKitDescriptor) kit.copy());
				}
				kits.add(kit);
			}
		}
		// Empty arrays are passed when nothing of that type was checked.
		partManager.enable(parts.toArray(new IPartDescriptor[parts.size()]));
		kitManager.enable(kits.toArray(new IKitDescriptor[kits.size()]));
		// Resynchronize the package registry.
		updatesInfo.getRegistryInfo().getPackageRegistry().resetSync();
		// Refresh the parts configurations for package according to new
		// selections.
		for (IPackageDescriptor pkg : installerWork.getPartProvidingPackages()) {
			// The cast assumes that every part-providing package holds an
			// IPartKitPackageConfiguration.
			final IPartKitPackageConfiguration conf = (IPartKitPackageConfiguration) installerWork.getConfiguration(pkg);
			assert conf != null;
			if (conf != null) {
				IPackageConfiguration oldConf = conf.copy();
				Collection<IPartDescriptor> pkgParts = conf.getAllRelevantParts();
				// Intersects the package's relevant parts with the enabled parts, then merges the
				// result into the current selection. For example, selected {A}, relevant {A,B,C}
				// and enabled {C} give {A,C}.
				Set<IPartDescriptor> toAdd = new HashSet<IPartDescriptor>(pkgParts);
				toAdd.retainAll(parts);
				if (!toAdd.isEmpty()) {
					Set<IPartDescriptor> unionParts = new HashSet<IPartDescriptor>(conf.getSelectedParts());
					unionParts.addAll(toAdd);
					conf.setSelectedParts(unionParts);
					installerWork.fireChangedConfiguration(oldConf, conf);
					// Push the package to update state in the
					// installerWork.
					installerWork.updateWorkStates(Collections.singletonMap(pkg, PackageWorkState.UPDATE));
					// Queue the changes so that we get all the updates
					// for parts and features.
					conf.queueChangesTo(installerWork, installer);
				}
			}
		}
		// Queue the optional software relevant to the selected parts.
		IFeaturePackageDescriptor[] optionalSoftware = installerWork.getOptionalSoftwareHandler().getRelevantOptionalSoftware(partIds.toArray(new String[partIds.size()]));
		// Turns the descriptors into ids; with no relevant optional software the array is empty.
		String[] optionalSoftwareIds = new String[optionalSoftware.length];
		for (int i = 0; i < optionalSoftwareIds.length; i++) {
			optionalSoftwareIds[i] = optionalSoftware[i].getId();
		}
		installer.queueInstallIUs(updatesInfo.getProfileId(), optionalSoftwareIds);
	}
}
