/*
 * Stores a package graph with two kinds of edge: forward maps from a package to the packages it
 * includes or suggests, a root set, and one reverse map shared by both kinds. Adding an edge with
 * a null source puts the target into the roots instead, and records no reverse edge; reading
 * either kind for a null package likewise returns the roots. getSuggestedOrIncludedBy walks the
 * reverse map transitively to collect every package that reaches the given one through includes or
 * suggests. toString prints the include tree below each root, then the suggestions of each package
 * that has any.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.core.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents the dependencies between packages: there can be two kinds of dependencies:
 * <ul>
 * <li><em>includes</em> for packages that are required to be installed</li>
 * <li><em>suggests</em> for packages that can be installed optionally</li>
 * </ul>
 */
public class PackageDependencyTree {
	/**
	 * Shared target of null-source includes and suggests, so the two kinds of edge are not told
	 * apart here; getRoots returns this set itself.
	 */
	private Set<IPackageDescriptor> roots = new HashSet<IPackageDescriptor>();
	private Map<IPackageDescriptor, Set<IPackageDescriptor>> pkgToIncludes = new HashMap<IPackageDescriptor, Set<IPackageDescriptor>>();
	private Map<IPackageDescriptor, Set<IPackageDescriptor>> pkgToSuggests = new HashMap<IPackageDescriptor, Set<IPackageDescriptor>>();
	/**
	 * Keyed by target, holding the sources of both includes and suggests, so a lookup cannot tell
	 * which kind linked them.
	 */
	private Map<IPackageDescriptor, Set<IPackageDescriptor>> suggestsIncludesToPkg = new HashMap<IPackageDescriptor, Set<IPackageDescriptor>>();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Includes:\n");
		for (IPackageDescriptor pkg : getRoots()) {
			dumpIncludes(pkg, sb, 1);
		}
		sb.append("Suggests:\n");
		for (IPackageDescriptor pkg : pkgToSuggests.keySet()) {
			dumpSuggests(pkg, sb, 1);
		}
		return sb.toString();
	}

	/**
	 * Each level of recursion adds one tab of indentation.
	 */
	private void dumpIncludes(IPackageDescriptor pkg, StringBuilder sb, int i) {
		sb.append(TextUtils.indent(pkg.getLabel() + " [" + pkg.getId() + "]", i, "\t")).append('\n');
		for (IPackageDescriptor dep : getIncludes(pkg)) {
			dumpIncludes(dep, sb, i + 1);
		}
	}

	private void dumpSuggests(IPackageDescriptor pkg, StringBuilder sb, int i) {
		sb.append(TextUtils.indent(pkg.getLabel() + " [" + pkg.getId() + "]", i, "\t")).append('\n');
		for (IPackageDescriptor dep : getSuggests(pkg)) {
			// Suggested packages are printed through dumpIncludes, so what they include appears
			// nested below them.
			dumpIncludes(dep, sb, i + 1);
		}
	}

	/**
	 * All four structures are emptied together, which keeps the reverse map consistent with the
	 * forward maps and the roots.
	 */
	public void clear() {
		roots.clear();
		pkgToIncludes.clear();
		pkgToSuggests.clear();
		suggestsIncludesToPkg.clear();
	}

	public Collection<IPackageDescriptor> getRoots() {
		return roots;
	}

	public void addRoot(IPackageDescriptor pkg) {
		roots.add(pkg);
	}

	public void addIncludes(IPackageDescriptor from, IPackageDescriptor to) {
		Set<IPackageDescriptor> set;
		if (from == null) {
			set = roots;
		} else {
			set = pkgToIncludes.get(from);
			if (set == null) {
				set = new TreeSet<IPackageDescriptor>();
				pkgToIncludes.put(from, set);
			}
		}
		set.add(to);

		// reverse lookup from the included package to its includers
		if (from != null) {
			Set<IPackageDescriptor> toSuggestsIncludes = suggestsIncludesToPkg.get(to);
			if (toSuggestsIncludes == null) {
				toSuggestsIncludes = new TreeSet<IPackageDescriptor>();
				suggestsIncludesToPkg.put(to, toSuggestsIncludes);
			}
			// A package that both includes and suggests the same target is stored once, since this
			// is a set.
			toSuggestsIncludes.add(from);
		}
	}

	public void addAllIncludes(IPackageDescriptor from, IPackageDescriptor... tos) {
		for (IPackageDescriptor to : tos) {
			addIncludes(from, to);
		}
	}

	/**
	 * A null package returns the live roots, an unknown one returns an immutable empty set, and a
	 * known one returns its stored set itself.
	 */
	public Collection<IPackageDescriptor> getIncludes(IPackageDescriptor pkg) {
		if (pkg == null) {
			return getRoots();
		}
		Set<IPackageDescriptor> set = pkgToIncludes.get(pkg);
		if (set == null) {
			return Collections.emptySet();
		}
		return set;
	}

	public void addSuggests(IPackageDescriptor from, IPackageDescriptor to) {
		Set<IPackageDescriptor> suggests;
		if (from == null) {
			suggests = roots;
		} else {
			suggests = pkgToSuggests.get(from);
			if (suggests == null) {
				suggests = new TreeSet<IPackageDescriptor>();
				pkgToSuggests.put(from, suggests);
			}
		}
		suggests.add(to);

		// reverse lookup from the suggested package to its suggesters
		if (from != null) {
			Set<IPackageDescriptor> toSuggestsIncludes = suggestsIncludesToPkg.get(to);
			if (toSuggestsIncludes == null) {
				toSuggestsIncludes = new TreeSet<IPackageDescriptor>();
				suggestsIncludesToPkg.put(to, toSuggestsIncludes);
			}
			toSuggestsIncludes.add(from);
		}
	}

	public Collection<IPackageDescriptor> getSuggests(IPackageDescriptor pkg) {
		if (pkg == null) {
			return getRoots();
		}
		Set<IPackageDescriptor> set = pkgToSuggests.get(pkg);
		if (set == null) {
			return Collections.emptySet();
		}
		return set;
	}

	public Collection<IPackageDescriptor> getSuggestedOrIncludedBy(IPackageDescriptor pkg) {
		// Each public call starts with a fresh visited set.
		return getSuggestedOrIncludedBy(pkg, new HashSet<IPackageDescriptor>());
	}

	/**
	 * A package already visited is not walked again, which ends include and suggest cycles.
	 */
	private Collection<IPackageDescriptor> getSuggestedOrIncludedBy(IPackageDescriptor pkg, Set<IPackageDescriptor> visited) {
		Set<IPackageDescriptor> set = suggestsIncludesToPkg.get(pkg);
		// Example: A includes B and B suggests C; for C, the reverse map gives {B}, recursing into
		// B adds A, and A has no entry, giving {B, A}. With the cycle A includes B, B includes A,
		// a query for A returns {B, A}, so a package in a cycle can appear in its own result.
		if (set == null || set.isEmpty() || !visited.add(pkg)) {
			return Collections.emptySet();
		}
		Set<IPackageDescriptor> trans = new HashSet<IPackageDescriptor>(set);
		// The loop runs over an array copy because trans grows inside it; iterating the set
		// directly would throw ConcurrentModificationException.
		for (IPackageDescriptor tran : trans.toArray(new IPackageDescriptor[trans.size()])) {
			trans.addAll(getSuggestedOrIncludedBy(tran, visited));
		}
		return trans;
	}
}
