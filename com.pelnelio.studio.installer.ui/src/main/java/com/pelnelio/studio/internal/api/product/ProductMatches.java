/*
 * Searches all part and kit descriptors for a query and groups the hits by MatchType. The
 * constructor creates one list per type and then fills it. Parts match when their label or
 * keywords contain the query. Kits match by label, short label or keyword, and any kit compatible
 * with a matched part is added as well. The content provider reads the groups through
 * getMatchTypes and getList.
 */
package com.pelnelio.studio.internal.api.product;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ProductMatches {
	/**
	 * Every MatchType gets a list in the constructor, so get never returns null for a MatchType
	 * key.
	 */
	private final Map<MatchType, List<Object>> matches = new LinkedHashMap<MatchType, List<Object>>();

	public ProductMatches(final String matchString) {
		for (final MatchType matchType : MatchType.values()) {
			matches.put(matchType, new ArrayList<Object>());
		}
		getMatches(matchString);
	}

	/**
	 * Retrieve matching products
	 * @param matchString
	 */
	private void getMatches(final String matchString) {
		// The query is lowercased once and each candidate text is lowercased before contains, so
		// matching ignores case: X4 finds the label Board x4 Demo.
		final String matchText = matchString.toLowerCase();

		// Find matching parts
		final List<IPartDescriptor> parts = getMatchingDescriptors(Arrays.asList(Part.manager().getAllDescriptors()), matchText);
		// Parts stay in descriptor-manager order here; sorting happens later in getList.
		addAll(MatchType.PART, parts);

		// Find matching kits and kits compatible with the matching parts
		final Set<IKitDescriptor> kits = new HashSet<IKitDescriptor>(getMatchingDescriptors(Arrays.asList(Kit.manager().getAllDescriptors()), matchText));
		// The HashSet merges kits found by text with kits found through compatibility, so a kit
		// that matches both ways appears only once.
		kits.addAll(getMatchingCompatibleKits(parts));
		addAll(MatchType.KIT, kits);
	}

	private Collection<IKitDescriptor> getMatchingCompatibleKits(final List<IPartDescriptor> parts) {
		final Collection<IKitDescriptor> kitDescriptors = new HashSet<IKitDescriptor>();
		// Scans every kit once per matched part, so the work grows with parts times kits; the set
		// drops kits that are compatible with several parts.
		for (IPartDescriptor part : parts) {
			kitDescriptors.addAll(getCompatibleKits(part));
		}

		return kitDescriptors;
	}

	private Collection<IKitDescriptor> getCompatibleKits(final IPartDescriptor part) {
		final Collection<IKitDescriptor> kitDescriptors = new HashSet<IKitDescriptor>();
		// A null part yields an empty set.
		if (part != null) {
			final String partId = part.getId();
			for (final IKitDescriptor kit : Kit.manager().getAllDescriptors()) {
				// The kit with id com.pelnelio.ide.kit.none is skipped as a compatible kit, but it
				// can still appear through a text match.
				if (!"com.pelnelio.ide.kit.none".equals(kit.getId()) && PartCompatibility.from(kit).isCompatibleWith(partId)) {
					kitDescriptors.add(kit);
				}
			}
		}
		return kitDescriptors;
	}

	private <T extends IDescriptor> List<T> getMatchingDescriptors(final Collection<T> allDescriptors, final String matchString) {
		final List<T> matches = new ArrayList<T>();
		for (final T descriptor : allDescriptors) {
			String shortLabel = "";
			// Only kits have a short label; other descriptors are tested on their label and
			// keywords alone.
			if (descriptor instanceof IKitDescriptor) {
				shortLabel = ((IKitDescriptor) descriptor).getShortLabel();
			}
			// The tests short-circuit in order (label, short label, keywords), so keywords are
			// read only when neither label matches.
			if (descriptor.getLabel().toLowerCase().contains(matchString) || shortLabel.toLowerCase().contains(matchString) || matchesKeyword(matchString, descriptor)) {
				matches.add(descriptor);
			}
		}
		return matches;
	}

	private <T extends IDescriptor> boolean matchesKeyword(final String matchString, final T descriptor) {
		// Expects the keywords property to hold a List of strings; the first keyword that contains
		// the query ends the scan.
		final List<String> keywords = (List<String>) descriptor.getProperty("keywords");
		for (final String keyword : keywords) {
			if (keyword.toLowerCase().contains(matchString)) {
				return true;
			}
		}
		return false;
	}

	public void addAll(final MatchType matchType, final Collection<?> objects) {
		// Appends without removing duplicates, into the same list that getList later returns.
		matches.get(matchType).addAll(objects);
	}

	/**
	 * @param type Type of the elements of the desired list
	 * @return The list for specified match type. The list is sorted with the appropriate labels/names
	 */
	public <T> List<T> getList(final Class<?> type) {
		// getMatchType maps the element class to its group: a class implementing IKitDescriptor
		// maps to KIT, and a class outside every group throws IllegalArgumentException.
		final List<T> list = (List<T>) matches.get(MatchType.getMatchType(type));
		// Sorts the stored list in place on each call, so the returned list is this object's own
		// state. Describable elements compare by label ignoring case; anything else compares by
		// toString.
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(final T o1, final T o2) {
				if (o1 instanceof IDescribable && o2 instanceof IDescribable) {
					return ((IDescribable) o1).getLabel().compareToIgnoreCase(((IDescribable) o2).getLabel());
				}
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		});
		return list;
	}

	/**
	 * Return list of ordered match types that have matches
	 * @return Ordered list of match types
	 */
	public List<MatchType> getMatchTypes() {
		// Built fresh on each call, in enum order, leaving out groups that have no matches.
		final List<MatchType> matchTypes = new ArrayList<MatchType>();
		for (final MatchType matchType : MatchType.values()) {
			final List<Object> list = matches.get(matchType);
			if (!list.isEmpty()) {
				matchTypes.add(matchType);
			}
		}
		return matchTypes;
	}

	public boolean isEmpty() {
		for (final List<?> list : matches.values()) {
			if (!list.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
