/*
 * Profile info that reports the given id but no IUs: every collection is empty and every lookup is
 * negative. Callers can treat a profile with nothing installed like any other, with no null
 * checks.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * The info of a profile that holds nothing, as in a clean installation.
 */
public class NullInstallationProfileInfo implements IInstallationProfileInfo {

	private final String profileId;

	public NullInstallationProfileInfo(String profileId) {
		this.profileId = profileId;
	}

	@Override
	public String getProfileId() {
		return profileId;
	}

	@Override
	public Collection<IInstallableUnit> getInstalledIUs() {
		// Returns empty immutable collections; trying to add to them throws
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public Map<String, IInstallableUnit> getIdToIUMap() {
		return Collections.emptyMap();
	}

	@Override
	public boolean isInstalled(String iuId) {
		return false;
	}

	@Override
	public Set<IInstallableUnit> findAllDependenciesOf(IInstallableUnit iu) {
		return Collections.emptySet();
	}
}
