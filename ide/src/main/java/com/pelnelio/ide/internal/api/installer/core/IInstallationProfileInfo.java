/*
 * Read-only view of one p2 profile's contents that separates the user-requested root IUs from all
 * IUs and answers id and dependency lookups against that snapshot.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * A snapshot of what one p2 profile holds.
 */
public interface IInstallationProfileInfo {

	/**
	 * The id of the profile described, available even when the profile holds nothing.
	 */
	public String getProfileId();

	/**
	 * @return the IUs installed at the user's request (the profile's root IUs)
	 */
	public Collection<IInstallableUnit> getInstalledIUs();

	/**
	 * @return every IU of the profile, by id
	 */
	public Map<String, IInstallableUnit> getIdToIUMap();

	/**
	 * @return whether the profile holds an IU with this id
	 */
	public boolean isInstalled(String iuId);

	/**
	 * @return the IUs of the profile that satisfy a requirement of the given IU
	 */
	public Set<IInstallableUnit> findAllDependenciesOf(IInstallableUnit iu);
}
