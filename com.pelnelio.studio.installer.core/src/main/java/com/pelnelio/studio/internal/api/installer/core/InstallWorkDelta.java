/*
 * Records what an install run has to do: a map from each package to the work state it should move
 * to, plus the two sets returned by getRemovedAvailable and getAddedAvailable. The getters return
 * the fields themselves, so callers fill and read these collections directly. The linked
 * collections keep insertion order, while toString regroups the map's entries by state into sorted
 * lists for a readable dump.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.core.TextUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class InstallWorkDelta {
	private Map<IPackageDescriptor, PackageWorkState> stateDiffs = new LinkedHashMap<IPackageDescriptor, PackageWorkState>();
	private Set<IPackageDescriptor> removed = new LinkedHashSet<IPackageDescriptor>();
	private Set<IPackageDescriptor> added = new LinkedHashSet<IPackageDescriptor>();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("InstallWorkDelta\nremoved packages=\n\t").append(TextUtils.catenateStrings(removed, "\n\t"));
		sb.append("\nadded packages=\n\t").append(TextUtils.catenateStrings(added, "\n\t"));
		sb.append("\nstateDiffs=\n").append(formatStateDiffs());
		return sb.toString();
	}

	private String formatStateDiffs() {
		StringBuilder sb = new StringBuilder();
		// TreeSet sorts each group by the descriptors' natural ordering, so the dump does not
		// depend on the map's insertion order; a descriptor that is not Comparable would make add
		// throw ClassCastException.
		Set<IPackageDescriptor> install = new TreeSet<IPackageDescriptor>();
		Set<IPackageDescriptor> autoInstall = new TreeSet<IPackageDescriptor>();
		Set<IPackageDescriptor> remove = new TreeSet<IPackageDescriptor>();
		Set<IPackageDescriptor> autoRemove = new TreeSet<IPackageDescriptor>();
		Set<IPackageDescriptor> update = new TreeSet<IPackageDescriptor>();
		for (Map.Entry<IPackageDescriptor, PackageWorkState> ent : stateDiffs.entrySet()) {
			if (ent.getValue() == PackageWorkState.INSTALL) {
				install.add(ent.getKey());
			} else if (ent.getValue() == PackageWorkState.AUTO_INSTALL) {
				autoInstall.add(ent.getKey());
			} else if (ent.getValue() == PackageWorkState.REMOVE) {
				remove.add(ent.getKey());
			} else if (ent.getValue() == PackageWorkState.AUTO_REMOVE) {
				autoRemove.add(ent.getKey());
			} else if (ent.getValue() == PackageWorkState.UPDATE) {
				update.add(ent.getKey());
			} else {
				// A state outside the five handled above is appended at once, with no newline, so
				// it appears before every group heading.
				sb.append("???: " + ent.getKey());
			}
		}
		// Empty groups print no heading, so an empty map gives an empty string.
		if (!install.isEmpty()) {
			sb.append("adding:\n\t").append(TextUtils.catenateStrings(install, "\n\t"));
		}
		if (!autoInstall.isEmpty()) {
			sb.append("auto-adding:\n\t").append(TextUtils.catenateStrings(autoInstall, "\n\t"));
		}
		if (!remove.isEmpty()) {
			sb.append("removing:\n\t").append(TextUtils.catenateStrings(remove, "\n\t"));
		}
		if (!autoRemove.isEmpty()) {
			sb.append("auto-removing:\n\t").append(TextUtils.catenateStrings(autoRemove, "\n\t"));
		}
		if (!update.isEmpty()) {
			sb.append("to update:\n\t").append(TextUtils.catenateStrings(update, "\n\t"));
		}
		return sb.toString();
	}

	public Map<IPackageDescriptor, PackageWorkState> getStateDiffs() {
		return stateDiffs;
	}

	public Collection<IPackageDescriptor> getRemovedAvailable() {
		return removed;
	}

	public Collection<IPackageDescriptor> getAddedAvailable() {
		return added;
	}
}
