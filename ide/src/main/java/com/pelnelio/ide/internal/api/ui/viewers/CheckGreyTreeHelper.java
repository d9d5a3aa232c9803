/*
 * Drives a CheckboxTreeViewer from a set of checked elements rather than from the viewer's own
 * check state. A user click reaches the check state listener. setChecked then changes the set for
 * the element and, under AUTO_CHECK_CHILDREN, for all its descendants. updateCheckGreyState next
 * walks the tree depth first, recomputes each parent from its children, writes the result back
 * into the set, and fills the two shown sets that the installed check state provider reads.
 * Listeners hear only of elements whose membership in the set changed.
 */
package com.pelnelio.ide.internal.api.ui.viewers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Keeps the check marks of a checkbox tree in a set of checked elements. Elements without
 * children are checked when they are in the set; an element with children is shown checked when
 * all of them are checked, grey when some are, and it is in the set exactly when it is fully
 * checked. Only elements of the given type are put in the set.
 * <p>
 * The set returned by {@link #getCheckedElements()} can be changed directly; the tree shows such
 * changes after {@link #updateCheckGreyState()}.
 */
public class CheckGreyTreeHelper<T> {

	/**
	 * How a check by the user spreads to other elements.
	 */
	public enum Strategy {
		/** Checking or unchecking an element does the same to all its descendants. */
		AUTO_CHECK_CHILDREN
	}

	/**
	 * States returned by computeState: none, some or all of a subtree is checked.
	 */
	private static final int NONE = 0;

	private static final int SOME = 1;

	private static final int ALL = 2;

	private final CheckboxTreeViewer viewer;

	private final Class<T> type;

	private final Strategy strategy;

	private final Set<T> checkedElements = new LinkedHashSet<T>();

	/**
	 * What the check state provider reports; each updateCheckGreyState rebuilds these from
	 * scratch.
	 */
	private final Set<Object> shownChecked = new HashSet<Object>();

	private final Set<Object> shownGrayed = new HashSet<Object>();

	/**
	 * Copy-on-write, so a listener may add or remove listeners while it is being notified.
	 */
	private final List<ICheckGreyTreeHelperListener<T>> listeners =
			new CopyOnWriteArrayList<ICheckGreyTreeHelperListener<T>>();

	private final ICheckStateListener checkStateListener = new ICheckStateListener() {
		@Override
		public void checkStateChanged(CheckStateChangedEvent event) {
			Object element = event.getElement();
			// clicking a grey element checks all of it
			boolean checked = event.getChecked() || shownGrayed.contains(element);
			// Without the strategy only the clicked element changes; its parents follow in the
			// update.
			Collection<T> changed = setChecked(element, checked);
			updateCheckGreyState();
			// Listeners are told after the tree already shows the change.
			fireChangedState(changed, checked);
		}
	};

	/**
	 * Takes over the check marks of the viewer, which must have an {@link ITreeContentProvider}.
	 *
	 * @param type
	 *            the type of the elements kept in the checked set
	 */
	public CheckGreyTreeHelper(CheckboxTreeViewer viewer, Class<T> type, Strategy strategy) {
		this.viewer = viewer;
		this.type = type;
		this.strategy = strategy;
		viewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return shownChecked.contains(element);
			}

			@Override
			public boolean isGrayed(Object element) {
				return shownGrayed.contains(element);
			}
		});
		viewer.addCheckStateListener(checkStateListener);
	}

	public void addListener(ICheckGreyTreeHelperListener<T> listener) {
		listeners.add(listener);
	}

	public void removeListener(ICheckGreyTreeHelperListener<T> listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the checked elements. The set is live: changes to it are shown after
	 * {@link #updateCheckGreyState()}.
	 */
	public Set<T> getCheckedElements() {
		return checkedElements;
	}

	/**
	 * Works out the state of the elements with children from their descendants and shows the
	 * states in the tree.
	 */
	public void updateCheckGreyState() {
		shownChecked.clear();
		shownGrayed.clear();
		Map<Object, Integer> states = new HashMap<Object, Integer>();
		ITreeContentProvider contentProvider = getContentProvider();
		// Without a content provider or an input, the shown sets stay empty and nothing is marked.
		if (contentProvider != null && viewer.getInput() != null) {
			for (Object element : contentProvider.getElements(viewer.getInput())) {
				computeState(contentProvider, element, states);
			}
		}
		// Only elements reached in the walk are updated; the null property list asks for a full
		// update of each one.
		viewer.update(states.keySet().toArray(), null);
	}

	/**
	 * Checks the element (and, depending on the strategy, its descendants) and tells the listeners.
	 * The tree shows it after {@link #updateCheckGreyState()}.
	 */
	public void select(Object element) {
		// Listeners are told before the tree shows the change.
		fireChangedState(setChecked(element, true), true);
	}

	/**
	 * Checks every element of the tree, tells the listeners and updates the tree.
	 */
	public void selectAll() {
		List<T> changed = new ArrayList<T>();
		for (T element : getAllElements()) {
			// Only newly added elements are reported as changed.
			if (checkedElements.add(element)) {
				changed.add(element);
			}
		}
		updateCheckGreyState();
		fireChangedState(changed, true);
	}

	/**
	 * Unchecks every element, tells the listeners and updates the tree.
	 */
	public void selectNone() {
		// Copied before clearing so that listeners get every element that was checked.
		List<T> changed = new ArrayList<T>(checkedElements);
		checkedElements.clear();
		updateCheckGreyState();
		fireChangedState(changed, false);
	}

	/**
	 * Tells whether every element of the tree is checked.
	 */
	public boolean areAllSelected() {
		// True for a tree with no elements of the type, since an empty set is contained in any
		// set.
		return checkedElements.containsAll(getAllElements());
	}

	/**
	 * Stops following the user's checks. The checked set and the marks shown stay as they are.
	 */
	public void dispose() {
		viewer.removeCheckStateListener(checkStateListener);
	}

	private ITreeContentProvider getContentProvider() {
		return (ITreeContentProvider) viewer.getContentProvider();
	}

	private Object[] getChildren(ITreeContentProvider contentProvider, Object element) {
		return contentProvider.hasChildren(element) ? contentProvider.getChildren(element) : new Object[0];
	}

	/**
	 * Returns NONE, SOME or ALL for the element, records how it is shown, and brings the set in
	 * line for elements with children.
	 */
	private int computeState(ITreeContentProvider contentProvider, Object element, Map<Object, Integer> states) {
		Integer known = states.get(element);
		// Each element is computed once per update, even when it appears under several parents.
		if (known != null) {
			return known;
		}
		// guards against cycles while the children are visited
		states.put(element, NONE);
		Object[] children = getChildren(contentProvider, element);
		int state;
		if (children.length == 0) {
			// A leaf's state comes only from the set; leaves are never written back into it.
			state = checkedElements.contains(element) ? ALL : NONE;
		} else {
			boolean any = false;
			boolean all = true;
			for (Object child : children) {
				int childState = computeState(contentProvider, child, states);
				any |= childState != NONE;
				// For example, children in states ALL, SOME and NONE give any = true and all =
				// false, so the parent is SOME and shown grey.
				all &= childState == ALL;
			}
			state = all ? ALL : any ? SOME : NONE;
			// A parent's membership is derived: it is added when fully checked and removed
			// otherwise, which overrides anything put in the set directly.
			if (type.isInstance(element)) {
				if (state == ALL) {
					checkedElements.add(type.cast(element));
				} else {
					checkedElements.remove(element);
				}
			}
		}
		states.put(element, state);
		// SOME is shown as both checked and grey, which is how the viewer draws a partial check.
		if (state != NONE) {
			shownChecked.add(element);
		}
		if (state == SOME) {
			shownGrayed.add(element);
		}
		return state;
	}

	/**
	 * Puts the element (and its descendants, as the strategy says) in the set or takes it out, and
	 * returns those whose membership changed.
	 */
	private Collection<T> setChecked(Object element, boolean checked) {
		Set<Object> targets = new LinkedHashSet<Object>();
		targets.add(element);
		if (strategy == Strategy.AUTO_CHECK_CHILDREN) {
			ITreeContentProvider contentProvider = getContentProvider();
			if (contentProvider != null) {
				addDescendants(contentProvider, element, targets);
			}
		}
		List<T> changed = new ArrayList<T>();
		for (Object target : targets) {
			// Elements of other types are walked through but never enter the set.
			if (type.isInstance(target)) {
				T typed = type.cast(target);
				if (checked ? checkedElements.add(typed) : checkedElements.remove(typed)) {
					changed.add(typed);
				}
			}
		}
		return changed;
	}

	private void addDescendants(ITreeContentProvider contentProvider, Object element, Set<Object> result) {
		for (Object child : getChildren(contentProvider, element)) {
			// Visiting each element only once stops the recursion on shared or cyclic children.
			if (result.add(child)) {
				addDescendants(contentProvider, child, result);
			}
		}
	}

	/**
	 * Returns every element of the tree that is of the set's type.
	 */
	private Set<T> getAllElements() {
		Set<Object> all = new LinkedHashSet<Object>();
		ITreeContentProvider contentProvider = getContentProvider();
		if (contentProvider != null && viewer.getInput() != null) {
			for (Object element : contentProvider.getElements(viewer.getInput())) {
				// Roots already reached as descendants are not walked again.
				if (all.add(element)) {
					addDescendants(contentProvider, element, all);
				}
			}
		}
		Set<T> result = new LinkedHashSet<T>();
		for (Object element : all) {
			if (type.isInstance(element)) {
				result.add(type.cast(element));
			}
		}
		return result;
	}

	private void fireChangedState(Collection<T> elements, boolean checked) {
		// Nothing is fired for calls that changed no membership.
		if (elements.isEmpty()) {
			return;
		}
		for (ICheckGreyTreeHelperListener<T> listener : listeners) {
			listener.changedState(elements, checked);
		}
	}
}
