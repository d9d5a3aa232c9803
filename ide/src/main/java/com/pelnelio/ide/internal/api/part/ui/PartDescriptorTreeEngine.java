/*
 * Lays out part groups and parts as two lookup maps for a tree viewer. updateTree replaces both
 * maps. It puts the accepted roots under the null key, then gives each root or group its accepted
 * subgroups from the given set, followed by its accepted parts. Set the filter before calling
 * updateTree, since the filter is read only while the layout is built.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out part groups and their parts as a tree for a tree content provider. The tree holds the given groups only;
 * the filter decides which groups and parts appear as children.
 */
public class PartDescriptorTreeEngine {

	/**
	 * Read only during updateTree.
	 */
	private ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> filter;

	/**
	 * The null key holds the top-level elements.
	 */
	private Map<Object, List<Object>> elementToChildren = new HashMap<Object, List<Object>>();

	/**
	 * Roots have no entry unless they are also a child of another given group.
	 */
	private Map<Object, Object> elementToParent = new HashMap<Object, Object>();

	/**
	 * @param filter
	 *            accepts the groups and parts to show; null shows all
	 */
	public void setFilter(ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>> filter) {
		this.filter = filter;
	}

	/**
	 * Lays the tree out anew. The accepted roots are the children of the {@code null} key. Each of the roots and groups
	 * gets as children its accepted subgroups that are among them, then its accepted parts; groups left without
	 * children get no entry.
	 */
	public void updateTree(IPartGroupDescriptor[] roots, IPartGroupDescriptor[] groups) {
		// New maps rather than cleared ones, so maps returned earlier keep the old layout.
		elementToChildren = new HashMap<Object, List<Object>>();
		elementToParent = new HashMap<Object, Object>();

		// Removes a group given both as root and as group, and keeps roots first.
		Set<IPartGroupDescriptor> all = new LinkedHashSet<IPartGroupDescriptor>(Arrays.asList(roots));
		all.addAll(Arrays.asList(groups));

		List<Object> topLevel = new ArrayList<Object>();
		for (IPartGroupDescriptor root : roots) {
			if (accept(root)) {
				topLevel.add(root);
			}
		}
		elementToChildren.put(null, topLevel);

		for (IPartGroupDescriptor group : all) {
			List<Object> children = new ArrayList<Object>();
			for (IPartGroupDescriptor subgroup : group.getGroups()) {
				// A subgroup outside the given roots and groups is left out even when accepted.
				if (all.contains(subgroup) && accept(subgroup)) {
					children.add(subgroup);
				}
			}
			for (IPartDescriptor part : group.getParts()) {
				if (accept(part)) {
					children.add(part);
				}
			}
			// An accepted group with no children still appears under its parent, but has no entry
			// of its own.
			if (children.isEmpty()) {
				continue;
			}
			elementToChildren.put(group, children);
			for (Object child : children) {
				// A part in two groups gets the later group as its parent.
				elementToParent.put(child, group);
			}
		}
	}

	private boolean accept(IPartOrGroupDescriptorBase<IPartGroupDescriptor> desc) {
		// A null filter accepts everything.
		return filter == null || filter.accept(desc);
	}

	/**
	 * @return the children of each element that has any; the roots under the {@code null} key
	 */
	public Map<Object, List<Object>> getElementToChildren() {
		return elementToChildren;
	}

	/**
	 * @return the parent group of each child element
	 */
	public Map<Object, Object> getElementToParent() {
		return elementToParent;
	}
}
