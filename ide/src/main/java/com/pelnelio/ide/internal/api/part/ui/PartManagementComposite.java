/*
 * Shows a part manager's groups and parts as a checkbox tree whose group boxes follow their parts,
 * and can enable or disable parts in the manager as they are checked. The constructor builds the
 * viewer and the check helper. go() then combines the two filters, has the engine build parent and
 * child maps from the root groups, installs a content provider that reads those maps, and applies
 * the initial checks. Every check change reaches the helper listener, which may update the manager
 * and then reports the full checked set through the base class.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.api.ui.viewers.ICheckGreyTreeHelperListener;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.FrameworkUtil;

/**
 * A checkbox tree of the part groups and parts of a part manager. A group is checked when all its parts are, grey when
 * some are. Set the filters, then call {@link #go()} to fill the tree.
 */
public class PartManagementComposite extends BaseManagerComposite {

	/**
	 * Shared by all instances; it logs manager failures when parts are enabled or disabled.
	 */
	private static final StatusReporter reporter = new StatusReporter(
			FrameworkUtil.getBundle(PartManagementComposite.class));

	private final IPartManager manager;

	/**
	 * Fixed at construction; when false, check changes only alter the tree and what
	 * getCheckedDescriptors returns.
	 */
	private final boolean applyToManager;

	private final CheckboxTreeViewer viewer;

	/**
	 * Owns the collection of checked elements, which go() fills and getCheckedDescriptors reads
	 * directly.
	 */
	private final CheckGreyTreeHelper<IDescriptor> helper;

	private ITypedFilter<IPartDescriptor> partFilter;

	private ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> contentFilter;

	private final PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();

	/**
	 * @param manager
	 *            the manager whose groups and parts are shown
	 * @param applyToManager
	 *            whether checking and unchecking parts enables and disables them in the manager
	 */
	public PartManagementComposite(Composite parent, int style, IPartManager manager, boolean applyToManager) {
		super(parent, style);
		this.manager = manager;
		this.applyToManager = applyToManager;
		GridLayoutFactory.fillDefaults().applyTo(this);

		viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
		viewer.setLabelProvider(new DescribableLabelProvider());
		viewer.setComparator(new ViewerComparator());
		helper = new CheckGreyTreeHelper<IDescriptor>(viewer, IDescriptor.class,
				CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		// Called with the elements whose state changed, but the event fired afterwards carries
		// every checked element, not only the changed ones.
		helper.addListener(new ICheckGreyTreeHelperListener<IDescriptor>() {
			@Override
			public void changedState(Collection<IDescriptor> elements, boolean checked) {
				if (applyToManager) {
					enableInManager(elements, checked);
				}
				fireCheckStateChanged(helper.getCheckedElements().toArray(new IDescriptor[0]));
			}
		});
	}

	/**
	 * @param partFilter
	 *            accepts the parts to show; null shows all
	 */
	public void setPartFilter(ITypedFilter<IPartDescriptor> partFilter) {
		this.partFilter = partFilter;
	}

	/**
	 * @param contentFilter
	 *            accepts the groups and parts to show; null shows all
	 */
	public void setContentFilter(ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> contentFilter) {
		this.contentFilter = contentFilter;
	}

	/**
	 * Sets how many levels of the tree are expanded when it is filled.
	 */
	public void setAutoExpandLevel(int level) {
		viewer.setAutoExpandLevel(level);
	}

	/**
	 * Fills the tree and checks the parts {@link #determineInitialCheckedDescriptors()} gives.
	 */
	public void go() {
		// The filter fields are read on each accept call, not captured here. The content filter
		// applies to groups and parts alike, but the part filter only to parts, so a group always
		// passes it. With a part filter accepting only A, a group holding parts A and B keeps A
		// and drops B.
		engine.setFilter(new ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>>() {
			@Override
			public boolean accept(IPartOrGroupDescriptorBase<IPartGroupDescriptor> desc) {
				if (contentFilter != null && !contentFilter.accept(desc)) {
					return false;
				}
				return partFilter == null || !(desc instanceof IPartDescriptor)
						|| partFilter.accept((IPartDescriptor) desc);
			}
		});
		List<IPartGroupDescriptor> roots = new ArrayList<IPartGroupDescriptor>();
		IPartGroupDescriptor[] groups = manager.getAllGroupDescriptors();
		for (IPartGroupDescriptor group : groups) {
			if (group.getParent() == null) {
				roots.add(group);
			}
		}
		engine.updateTree(roots.toArray(new IPartGroupDescriptor[roots.size()]), groups);

		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// Top-level elements are those stored under the key null in the engine's child
				// map; the input object itself is never consulted.
				return getChildren(null);
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				List<Object> children = engine.getElementToChildren().get(parentElement);
				return children != null ? children.toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return engine.getElementToParent().get(element);
			}

			@Override
			public boolean hasChildren(Object element) {
				// An element counts as expandable whenever the child map has a key for it, even
				// one with an empty list.
				return engine.getElementToChildren().containsKey(element);
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		// Setting the input makes the viewer ask the content provider for its elements, so the
		// provider must be installed first.
		viewer.setInput(manager);

		// Initial checks go straight into the helper's collection, and updateCheckGreyState then
		// brings the group check and grey states in line with them.
		helper.getCheckedElements().addAll(determineInitialCheckedDescriptors());
		helper.updateCheckGreyState();
	}

	/**
	 * @return the parts checked when the tree is filled: the parts the manager has enabled
	 */
	protected Collection<IPartDescriptor> determineInitialCheckedDescriptors() {
		// Subclasses can override this. Here the manager's getAll() result is passed to
		// getAllDescriptorsFor, and the descriptors are returned as a fixed-size list view of that
		// array.
		return Arrays.asList(manager.getAllDescriptorsFor(manager.getAll()));
	}

	/**
	 * @param type
	 *            the type of the descriptors wanted, e.g. {@link IPartDescriptor}
	 * @return the checked descriptors of that type, in an array of that type
	 */
	public IDescriptor[] getCheckedDescriptors(Class<? extends IDescriptor> type) {
		List<IDescriptor> checked = new ArrayList<IDescriptor>();
		for (IDescriptor desc : helper.getCheckedElements()) {
			if (type.isInstance(desc)) {
				checked.add(desc);
			}
		}
		// The array's runtime type is the given type, so a call with IPartDescriptor.class can be
		// cast to IPartDescriptor[]; with nothing checked it is an empty array of that type.
		return checked.toArray((IDescriptor[]) Array.newInstance(type, checked.size()));
	}

	private void enableInManager(Collection<IDescriptor> elements, boolean checked) {
		// Only part descriptors are passed on and groups among the changed elements are skipped,
		// so a change reported as group G plus part A enables or disables A alone.
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>();
		for (IDescriptor desc : elements) {
			if (desc instanceof IPartDescriptor) {
				parts.add((IPartDescriptor) desc);
			}
		}
		IPartDescriptor[] descs = parts.toArray(new IPartDescriptor[parts.size()]);
		try {
			if (checked) {
				manager.enable(descs);
			} else {
				manager.disable(descs);
			}
		} catch (CoreException e) {
			// A failure is only logged, and the tree keeps the new check state.
			reporter.logException(e);
		}
	}
}
