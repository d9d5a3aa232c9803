/*
 * Shows optional software packages as a checkbox tree grouped by category, and turns check changes
 * into install or remove work states on the shared installation work. refreshAvailable is the
 * central step: it rebuilds the category map from the optional software handler when the relevant
 * list changes. It then re-derives the checks from current work and install states with the check
 * listener detached, so the rebuild is not read back as user edits. The constructor's work
 * listener reruns refreshAvailable on the display thread after selection changes. A filter over
 * uninstalledElements hides installed entries while the bottom-row checkbox is set, and selectAll
 * and selectNone write work states in bulk.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.ui.CategoryDescribable;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.api.ui.viewers.ICheckGreyTreeHelperListener;
import com.pelnelio.studio.internal.api.installer.core.BasePackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.OptionalSoftwareHandler;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

@SuppressWarnings("restriction")
public class CustomizeOptionalPage extends BaseCustomizePage {

	// Main tree viewer (checkbox tree)
	private CheckboxTreeViewer availableTreeViewer;

	/**
	 * Packages the user has unchecked; a package leaves again when rechecked, and selectAll and
	 * the second stage of selectNone empty the set.
	 */
	private Set<IFeaturePackageDescriptor> excludedItems = new HashSet<IFeaturePackageDescriptor>();
	/**
	 * Category nodes cached by category id and kept across rebuilds, so the viewer and the
	 * helper's checked set see the same node object for an id on every refresh.
	 */
	private Map<String, CategoryDescribable<IFeaturePackageDescriptor>> categoryMap = new HashMap<String, CategoryDescribable<IFeaturePackageDescriptor>>();
	/**
	 * The viewer's input, mapping each category node to its packages in sorted order; each rebuild
	 * clears and refills this same map object.
	 */
	private Map<CategoryDescribable<IFeaturePackageDescriptor>, Set<IFeaturePackageDescriptor>> availableMap = new HashMap<CategoryDescribable<IFeaturePackageDescriptor>, Set<IFeaturePackageDescriptor>>();
	/**
	 * The same packages as one flat set, which the check, select and install-state loops iterate.
	 */
	private Set<IFeaturePackageDescriptor> availableList = new HashSet<IFeaturePackageDescriptor>();
	private CheckGreyTreeHelper<IDescribable> helper;

	private OptionalSoftwareHandler handler;
	/**
	 * Last array read from the handler; a rebuild is skipped when the new array equals it element
	 * by element.
	 */
	private IFeaturePackageDescriptor[] previousRelevantOptionalSoftware;
	private BasePackageInstallationWorkListener workListener;
	private ICheckGreyTreeHelperListener<IDescribable> checkStateListener;

	// Other related state
	private Map<CategoryDescribable<?>, Pair<PackageWorkState, PackageInstallState>> categoryRemoveStateMap = new HashMap<CategoryDescribable<?>, Pair<PackageWorkState, PackageInstallState>>();

	private Button hideInstalledCheckbox;
	private TreeViewerColumn labelColumn;
	private String[] initialInstallIUs;
	/**
	 * Null until the first gather, which is also when the hide-installed filter is added; after
	 * that it holds every package that is not installed plus each category containing one.
	 */
	private Set<Object> uninstalledElements;

	public CustomizeOptionalPage(IPackageInstallationWork installerWork, InstallSizeEstimator sizeEstimator) {
		super("optionalSelection", Messages.getString("CustomizeOptionalPage.titleOptionalSoftwareSelection"), null, installerWork, sizeEstimator); //$NON-NLS-1$
		handler = installerWork.getOptionalSoftwareHandler();
		// Registered on the work here and removed in dispose, so the page follows selection
		// changes for as long as it exists.
		workListener = new BasePackageInstallationWorkListener() {
			@Override
			public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> states) {
				// We can get this before the widgets exist.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// refreshAvailable returns at once when the tree is not built yet or is
						// disposed, so a run posted before createControl or after disposal does
						// nothing.
						refreshAvailable();
					}

				});
			}
		};
		work.addListener(workListener);
		setDescription(Messages.getString("CustomizeOptionalPage.descriptionSelectSoftwareToInstall")); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		work.removeListener(workListener);
		super.dispose();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(container);
		setControl(container);

		// Create the tree and place it in the layout
		Composite treeParent = new Composite(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeParent);

		availableTreeViewer = new CheckboxTreeViewer(treeParent, SWT.BORDER | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 400).applyTo(availableTreeViewer.getControl());
		// Elements are found through a hash table, which relies on package and category objects
		// keeping stable equals and hashCode.
		availableTreeViewer.setUseHashlookup(true);

		// The input maps categories to the packages in them.
		availableTreeViewer.setContentProvider(new FeaturePackageDescriptorContentProvider());
		// New input opens expanded to three levels, enough to show every package under its
		// category.
		availableTreeViewer.setAutoExpandLevel(3);
		availableTreeViewer.getTree().setLinesVisible(true);
		availableTreeViewer.getTree().setBackground(ColorConstants.white);

		labelColumn = new TreeViewerColumn(availableTreeViewer, SWT.LEFT);
		labelColumn.setLabelProvider(new NameCellLabelProvider());

		TreeColumnLayout treeLayout = new TreeColumnLayout();
		treeLayout.setColumnData(labelColumn.getColumn(), new ColumnWeightData(90));
		treeParent.setLayout(treeLayout);

		// The helper owns the checked set that refreshAvailable, selectAll and selectNone edit
		// directly before calling updateCheckGreyState.
		helper = new CheckGreyTreeHelper<IDescribable>(availableTreeViewer, IDescribable.class, CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		checkStateListener = new ICheckGreyTreeHelperListener<IDescribable>() {
			@Override
			public void changedState(Collection<IDescribable> elements, boolean checked) {
				// Each toggled package gets a new state: unchecked and installed becomes REMOVE,
				// unchecked and not installed becomes null, checked and not installed becomes
				// INSTALL, and checked and installed becomes null.
				Map<IPackageDescriptor, PackageWorkState> states = new HashMap<IPackageDescriptor, PackageWorkState>();
				for (IDescribable desc : elements) {
					// Category nodes in the collection are skipped; only packages carry work
					// states.
					if (!(desc instanceof IFeaturePackageDescriptor)) {
						continue;
					}
					IFeaturePackageDescriptor feat = (IFeaturePackageDescriptor) desc;
					PackageWorkState newState = null;
					if (!checked) {
						if (work.getCurrentState().getInstallState(feat) != PackageInstallState.NOT_INSTALLED) {
							newState = PackageWorkState.REMOVE;
						}
						excludedItems.add(feat);
					} else {
						if (work.getCurrentState().getInstallState(feat) == PackageInstallState.NOT_INSTALLED) {
							newState = PackageWorkState.INSTALL;
						}
						excludedItems.remove(feat);
					}
					states.put(feat, newState);
				}
				// All toggled packages go to the work in one batched update.
				work.updateWorkStates(states);

			}
		};
		helper.addListener(checkStateListener);
		// The viewer holds this same map object; later rebuilds refill it and pass it in again as
		// input.
		availableTreeViewer.setInput(availableMap);
		createBottomRow(container);

		// Set up help content.
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(container, "com.pelnelio.studio.installer.ui.wizard_optional_install"); //$NON-NLS-1$

	}

	/**
	 * Recomputes which elements the hide-installed filter keeps: each package that is not
	 * installed, and each category with at least one such package. Example: category X with A
	 * installed and B not installed puts B and X in the set, so with hiding on, X shows only B. A
	 * category whose packages are all installed is hidden whole.
	 */
	private void gatherUninstalledElements() {
		// The set is replaced rather than cleared, and firstGather is taken before that
		// replacement.
		boolean firstGather = uninstalledElements == null;
		uninstalledElements = new HashSet<>();
		for (Map.Entry<CategoryDescribable<IFeaturePackageDescriptor>, Set<IFeaturePackageDescriptor>> entry : availableMap.entrySet()) {
			boolean allInstalled = true;
			for (IFeaturePackageDescriptor featureDesc : entry.getValue()) {
				if (!isPackageInstalled(featureDesc)) {
					uninstalledElements.add(featureDesc);
					allInstalled = false;
				}
			}
			if (!allInstalled) {
				uninstalledElements.add(entry.getKey());
			}
		}
		// The filter is added once; later calls only renew the set it reads.
		if (!firstGather) {
			return;
		}

		// While the checkbox is set, only elements in the current set pass; unset, everything
		// shows. The field is read on each call, so a replaced set applies from the next refresh.
		availableTreeViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (hideInstalledCheckbox.getSelection()) {
					return uninstalledElements.contains(element);
				}
				return true;
			}
		});
	}

	/**
	 * INSTALLED and PARTIALLY_INSTALLED count as installed; any other state counts as not
	 * installed.
	 */
	private boolean isPackageInstalled(IFeaturePackageDescriptor featureDesc) {
		PackageInstallState installState = work.getCurrentState().getInstallState(featureDesc);
		if (!installState.equals(PackageInstallState.INSTALLED) && !installState.equals(PackageInstallState.PARTIALLY_INSTALLED)) {
			return false;
		}
		return true;
	}

	/**
	 * For each id in initialInstallIUs, checks the first listed package with that id and skips ids
	 * that match nothing. Only the helper's checked set changes here; no work state is written.
	 */
	protected void updateDesiredItems() {
		if (initialInstallIUs != null) {
			for (String iu : initialInstallIUs) {
				// Find it; this is a linear search over the available items.
				search_loop: for (IFeaturePackageDescriptor item : availableList) {
					if (item.getId().equals(iu)) {
						helper.getCheckedElements().add(item);
						break search_loop;
					}
				}
			}
			return;
		}

	}

	/**
	 * Rebuilds availableMap and availableList from the handler and returns true, or returns false
	 * without touching them when the handler's array equals the last one. Example: [A in X, B in
	 * Y, C in X] gives X to {A, C} and Y to {B}; the same array on the next call returns false.
	 */
	private boolean refreshAvailableSoftwareTree() {
		IFeaturePackageDescriptor[] relevant = handler.getAllRelevantOptionalSoftware();
		if (Arrays.equals(relevant, previousRelevantOptionalSoftware)) {
			return false;
		}
		previousRelevantOptionalSoftware = relevant;
		availableMap.clear();
		availableList.clear();
		for (IFeaturePackageDescriptor desc : relevant) {
			String categoryId = desc.getCategoryId();
			CategoryDescribable<IFeaturePackageDescriptor> category = categoryMap.get(categoryId);
			// For an unseen category id, builds the node from the registry's category label and
			// caches it for later rebuilds.
			if (category == null) {
				ICategoryDescriptor cat = desc.getRegistry().findCategoryDescriptor(categoryId);
				category = new CategoryDescribable<IFeaturePackageDescriptor>(categoryId, cat.getLabel());
				categoryMap.put(categoryId, category);
			}
			Set<IFeaturePackageDescriptor> set = availableMap.get(category);
			if (set == null) {
				// A TreeSet keeps each category's packages in their natural order, and getChildren
				// returns them in that order.
				set = new TreeSet<IFeaturePackageDescriptor>();
				availableMap.put(category, set);
			}
			set.add(desc);
			availableList.add(desc);
		}
		return true;
	}

	@Override
	public void refreshAvailable() {
		// Nothing to update until createControl has built the helper and the viewer.
		if (helper == null) {
			return;
		}
		if (availableTreeViewer.getControl().isDisposed()) {
			return;
		}
		// Detached while the checks are rebuilt, so the programmatic changes below are not turned
		// into work-state updates; it is reattached after the grey state is recomputed.
		helper.removeListener(checkStateListener);
		if (refreshAvailableSoftwareTree()) {
			// New packages join the filter's set before the viewer shows them.
			if (uninstalledElements != null) {
				gatherUninstalledElements();
			}
			// Setting the input, rather than refreshing, makes the content provider rebuild its
			// parent map for the new packages.
			availableTreeViewer.setInput(availableMap);
			availableTreeViewer.expandToLevel(3);
		} else {
			// The package list is unchanged, so only labels are updated, because install and work
			// states may have changed icons and suffixes.
			availableTreeViewer.refresh(true);
		}
		// A package is checked when it is installed and not marked REMOVE, or when it is not
		// installed and has a work state other than REMOVE. Example: installed with no work state
		// is checked; not installed with no work state is unchecked; not installed with INSTALL is
		// checked.
		helper.getCheckedElements().clear();
		// Set once any listed package is not installed; it feeds every category's install state
		// below, not only that package's category.
		boolean anyInstallable = false;
		for (IFeaturePackageDescriptor feat : availableList) {
			PackageWorkState workState = work.getWorkState(feat);
			PackageInstallState installState = work.getCurrentState().getInstallState(feat);
			if (installState == PackageInstallState.NOT_INSTALLED) {
				anyInstallable = true;
				if (workState == null || workState == PackageWorkState.REMOVE) {
					continue;
				}
			} else {
				if (workState != null && workState == PackageWorkState.REMOVE) {
					continue;
				}
			}
			helper.getCheckedElements().add(feat);
		}
		helper.updateCheckGreyState();
		helper.addListener(checkStateListener);

		// Derive each category's work and install state from its packages.
		categoryRemoveStateMap.clear();
		for (Map.Entry<CategoryDescribable<IFeaturePackageDescriptor>, Set<IFeaturePackageDescriptor>> ent : availableMap.entrySet()) {
			boolean anyCatMarkedUninstall = false;
			boolean anyCatInstalled = false;
			for (IFeaturePackageDescriptor feat : ent.getValue()) {
				if (work.getCurrentState().getInstallState(feat) != PackageInstallState.NOT_INSTALLED) {
					anyCatInstalled = true;
				}
				if (work.getWorkState(feat) == PackageWorkState.REMOVE) {
					anyCatMarkedUninstall = true;
				}
			}
			// Example: if some package anywhere is not installed, a category holding one installed
			// package reads PARTIALLY_INSTALLED. If every listed package is installed, the
			// category reads INSTALLED. A category with nothing installed reads NOT_INSTALLED.
			PackageWorkState categoryWorkState = anyCatMarkedUninstall ? PackageWorkState.REMOVE : null;
			PackageInstallState categoryInstallState;
			if (anyCatInstalled) {
				categoryInstallState = anyInstallable ? PackageInstallState.PARTIALLY_INSTALLED : PackageInstallState.INSTALLED;
			} else {
				categoryInstallState = PackageInstallState.NOT_INSTALLED;
			}
			categoryRemoveStateMap.put(ent.getKey(), new Pair<PackageWorkState, PackageInstallState>(categoryWorkState, categoryInstallState));

		}
		// The page reports packages as installable whenever any package is listed, whatever its
		// install state.
		setAnyPackagesInstallable(!availableList.isEmpty());
		// The first successful refresh gathers the set and adds the filter; later refreshes
		// regather above only when the list changed.
		if (uninstalledElements == null) {
			gatherUninstalledElements();
		}
	}

	@Override
	public void selectAll(boolean auto) {
		helper.removeListener(checkStateListener);
		helper.getCheckedElements().clear();
		helper.getCheckedElements().addAll(availableList);
		helper.updateCheckGreyState();
		helper.addListener(checkStateListener);
		excludedItems.clear();
		Map<IPackageDescriptor, PackageWorkState> states = new HashMap<IPackageDescriptor, PackageWorkState>();
		for (IFeaturePackageDescriptor feat : availableList) {
			states.put(feat, auto ? PackageWorkState.AUTO_INSTALL : PackageWorkState.INSTALL);
		}
		work.updateWorkStates(states);
	}

	@Override
	public void selectNone() {
		helper.removeListener(checkStateListener);
		Map<IPackageDescriptor, PackageWorkState> states = new HashMap<IPackageDescriptor, PackageWorkState>();
		boolean anyNew = false;
		for (IFeaturePackageDescriptor feat : availableList) {
			PackageWorkState state = work.getWorkState(feat);
			if (state == PackageWorkState.AUTO_INSTALL || state == PackageWorkState.INSTALL) {
				anyNew = true;
				helper.getCheckedElements().remove(feat);
				states.put(feat, null);
				continue;
			}
		}
		if (!anyNew) {
			excludedItems.clear();
			helper.getCheckedElements().clear();
			for (IFeaturePackageDescriptor feat : availableList) {
				states.put(feat, PackageWorkState.REMOVE);
			}
		}
		helper.updateCheckGreyState();
		helper.addListener(checkStateListener);
		work.updateWorkStates(states);
	}

	/**
	 * Content provider for the package tree.
	 *
	 */
	class FeaturePackageDescriptorContentProvider implements ITreeContentProvider {
		/**
		 * Shadows the page's field and holds whatever object the viewer passed as input.
		 */
		private Map<CategoryDescribable<IFeaturePackageDescriptor>, Set<IFeaturePackageDescriptor>> availableMap;
		/**
		 * Reverse map from each package to its category, used by getParent.
		 */
		private Map<IFeaturePackageDescriptor, CategoryDescribable<IFeaturePackageDescriptor>> parentMap;

		@Override
		public void dispose() {
		}

		// The input is always the category map.
		@SuppressWarnings("unchecked")
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// A null input leaves the previous maps in place.
			if (newInput != null) {
				availableMap = (Map<CategoryDescribable<IFeaturePackageDescriptor>, Set<IFeaturePackageDescriptor>>) newInput;
				parentMap = new HashMap<IFeaturePackageDescriptor, CategoryDescribable<IFeaturePackageDescriptor>>();
				for (Map.Entry<CategoryDescribable<IFeaturePackageDescriptor>, Set<IFeaturePackageDescriptor>> ent : availableMap.entrySet()) {
					for (IFeaturePackageDescriptor item : ent.getValue()) {
						parentMap.put(item, ent.getKey());
					}
				}
			}
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (availableMap == null) {
				return new Object[0];
			}
			// Categories starting with "D" are sorted after all others.
			Object[] categories = availableMap.keySet().toArray();
			// Both groups are ordered by string form. Example: Drivers, Add-ons, Tools sorts to
			// Add-ons, Tools, Drivers.
			Arrays.sort(categories, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					boolean o1StartsWithD = o1.toString().startsWith("D");
					boolean o2StartsWithD = o2.toString().startsWith("D");
					if (o1StartsWithD && o2StartsWithD) {
						return o1.toString().compareTo(o2.toString());
					}
					if (o1StartsWithD) {
						return 1;
					}
					if (o2StartsWithD) {
						return -1;
					}
					return o1.toString().compareTo(o2.toString());
				}
			});
			return categories;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof CategoryDescribable) {
				// Children keep the set's natural order from refreshAvailableSoftwareTree.
				return availableMap.get(parentElement).toArray();
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return parentMap.get(element);
		}

		@Override
		public boolean hasChildren(Object element) {
			// Only map keys, that is categories, report children.
			if (availableMap.get(element) != null) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Cell label provider for showing the software package.
	 *
	 */
	class NameCellLabelProvider extends CellLabelProvider {

		@Override
		public void update(ViewerCell cell) {
			// Categories get their plain label and the empty image; packages may also get the
			// installed suffix and one of the icons below.
			cell.setBackground(ColorConstants.white);
			String label = ((IDescribable) cell.getElement()).getLabel();
			Image image = CustomizeConstants.emptyImage;
			if (cell.getElement() instanceof IFeaturePackageDescriptor) {
				IFeaturePackageDescriptor feat = (IFeaturePackageDescriptor) cell.getElement();
				if (work.getCurrentState().getInstallState(feat) != PackageInstallState.NOT_INSTALLED) {
					label += Messages.getString("CustomizeOptionalPage.labelInstalled"); //$NON-NLS-1$
				}
				// Icon choice: trash for a removal, add for an install, otherwise the new icon
				// when the package registry has no descriptor with this id, and the empty image
				// when it has one.
				PackageWorkState workState = work.getWorkState(feat);
				if (PackageWorkState.isRemove(workState)) {
					image = CustomizeConstants.trashImage;
				} else if (PackageWorkState.isInstall(workState)) {
					image = CustomizeConstants.addImage;
				} else {
					if (IPackageRegistry.INSTANCE.findDescriptor(feat.getId()) == null) {
						image = CustomizeConstants.newImage;
					}
				}

			}
			cell.setImage(image);
			cell.setText(label);
		}

	}

	@Override
	public IPackageInstallationWork getInstallerWork() {
		return work;
	}

	@Override
	public IPackageDescriptor[] getPackages() {
		return work.getOptionalSoftwareHandler().getRelevantOptionalSoftware();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Relays out the tree's parent on show, so the tree fits the page's current size.
			availableTreeViewer.getTree().getParent().layout();
			getControl().forceFocus();
		}
	}

	@Override
	public void updatePageState() {
		// Nothing on this page is required, so it is always complete.
		setPageComplete(true);
	}

	@Override
	protected void createBottomRow(Composite parent) {
		super.createBottomRow(parent);
		// Added to the base class's bottom row, spanning two columns and placed before its
		// buttons.
		this.hideInstalledCheckbox = new Button(bottomRow, SWT.CHECK);
		this.hideInstalledCheckbox.setText(Messages.getString("CustomizeOptionalPage.titleHideItemsAlreadyInstalled"));
		GridDataFactory.fillDefaults().span(2, 1).applyTo(this.hideInstalledCheckbox);
		this.hideInstalledCheckbox.moveAbove(this.buttons);
		// Starts checked, so installed items are hidden from the first refresh on.
		this.hideInstalledCheckbox.setSelection(true);
		this.hideInstalledCheckbox.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Refreshing reruns the filter against the new checkbox state; re-expanding opens
				// categories that reappear.
				availableTreeViewer.refresh();
				availableTreeViewer.expandToLevel(3);
			}
		});
	}

}
