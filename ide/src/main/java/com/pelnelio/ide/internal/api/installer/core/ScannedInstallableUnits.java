/*
 * Collects the installable units found by a capability scan, keeping for each IU the distinct
 * capabilities that matched and one compatibility string. The two insertion-ordered maps share
 * their keys: add puts the IU into both, and retainAccepted removes it from both. merge replays
 * another scan through add, and clone merges into an empty scan, so every path in goes through
 * add's rules. The getters return the live maps, so changes made through them change this scan.
 */
package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.core.ITypedFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;

/**
 * The IUs found by {@link P2InstallerUtils#findFeaturesForCapabilities}, each with the capabilities that matched
 * and its part compatibility.
 */
public class ScannedInstallableUnits {

	/**
	 * Insertion-ordered, so getInstallableUnits and getInstallableUnitIds list the IUs in the
	 * order they were first added.
	 */
	private Map<IInstallableUnit, Collection<IProvidedCapability>> iuToCapability = new LinkedHashMap<IInstallableUnit, Collection<IProvidedCapability>>();
	/**
	 * Keyed by the same IUs as iuToCapability; a value may be null.
	 */
	private Map<IInstallableUnit, String> featureToCompatibility = new LinkedHashMap<IInstallableUnit, String>();

	/**
	 * Records a matching capability of an IU; the compatibility may be null.
	 */
	void add(IInstallableUnit iu, IProvidedCapability capability, String compatibility) {
		// Creates the list on the IU's first capability, which also fixes the IU's place in the
		// insertion order.
		Collection<IProvidedCapability> caps = iuToCapability.get(iu);
		if (caps == null) {
			caps = new ArrayList<IProvidedCapability>();
			iuToCapability.put(iu, caps);
		}
		// Skips duplicates, so adding the same capability twice, or merging a scan into itself,
		// leaves one entry.
		if (!caps.contains(capability)) {
			caps.add(capability);
		}
		// The last call for an IU wins: adding (iu, c1, "x") and then (iu, c2, null) leaves a
		// compatibility of null.
		featureToCompatibility.put(iu, compatibility);
	}

	/**
	 * @return the matching capabilities of each IU
	 */
	public Map<IInstallableUnit, Collection<IProvidedCapability>> getIUToCapability() {
		return iuToCapability;
	}

	/**
	 * @return the part compatibility of each IU (null when it has none)
	 */
	public Map<IInstallableUnit, String> getFeatureToCompatibility() {
		return featureToCompatibility;
	}

	public IInstallableUnit[] getInstallableUnits() {
		return iuToCapability.keySet().toArray(new IInstallableUnit[iuToCapability.size()]);
	}

	public String[] getInstallableUnitIds() {
		// Ids come in key order, so ids[i] is the id of getInstallableUnits()[i].
		String[] ids = new String[iuToCapability.size()];
		int i = 0;
		for (IInstallableUnit iu : iuToCapability.keySet()) {
			ids[i++] = iu.getId();
		}
		return ids;
	}

	/**
	 * Adds the IUs and capabilities of another scan to this one.
	 */
	public void merge(ScannedInstallableUnits other) {
		for (Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> ent : other.iuToCapability.entrySet()) {
			for (IProvidedCapability cap : ent.getValue()) {
				// Passes the other scan's compatibility once per capability, so after the merge
				// each IU carries the other scan's value, even when it is null.
				add(ent.getKey(), cap, other.featureToCompatibility.get(ent.getKey()));
			}
		}
	}

	/**
	 * Keeps only the IUs whose entry (IU and matching capabilities) the filter accepts.
	 */
	public void retainAccepted(ITypedFilter<Map.Entry<IInstallableUnit, Collection<IProvidedCapability>>> filter) {
		for (Iterator<Map.Entry<IInstallableUnit, Collection<IProvidedCapability>>> iter = iuToCapability.entrySet()
				.iterator(); iter.hasNext();) {
			Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> ent = iter.next();
			if (!filter.accept(ent)) {
				// Removes the IU from both maps, keeping their keys in step; removing through the
				// iterator avoids a ConcurrentModificationException.
				featureToCompatibility.remove(ent.getKey());
				iter.remove();
			}
		}
	}

	/**
	 * @return a copy that can be changed without changing this scan
	 */
	@Override
	public ScannedInstallableUnits clone() {
		// Goes through add, so the copy gets new maps and new capability lists, while the IU and
		// capability objects themselves are shared.
		ScannedInstallableUnits copy = new ScannedInstallableUnits();
		copy.merge(this);
		return copy;
	}
}
