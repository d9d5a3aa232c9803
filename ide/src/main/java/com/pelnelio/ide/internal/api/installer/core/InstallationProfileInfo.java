/*
 * Snapshots a p2 profile into two collections at construction: every IU keyed by id, and the root
 * IUs marked by the profile-root property. All later lookups run against this copy, so changes
 * made to the profile afterwards are not seen. The agent-based constructor accepts a missing
 * profile and leaves both collections empty.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.query.IUProfilePropertyQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.query.QueryUtil;

/**
 * The IUs of a p2 profile, read once when the info is created. A profile that does not exist holds
 * nothing.
 */
public class InstallationProfileInfo implements IInstallationProfileInfo {

	private final String profileId;
	/**
	 * Keyed by id alone, so when the profile holds several versions of one id, the one iterated
	 * last replaces the others.
	 */
	private final Map<String, IInstallableUnit> idToIU = new HashMap<String, IInstallableUnit>();
	private final Collection<IInstallableUnit> roots = new HashSet<IInstallableUnit>();

	public InstallationProfileInfo(IProfile profile, IProgressMonitor monitor) {
		profileId = profile.getProfileId();
		read(profile, monitor);
	}

	public InstallationProfileInfo(IProvisioningAgent agent, String profileId, IProgressMonitor monitor) {
		this.profileId = profileId;
		IProfile profile = P2InstallerUtils.findProfileFromId(agent, profileId);
		if (profile != null) {
			read(profile, monitor);
		}
	}

	private void read(IProfile profile, IProgressMonitor monitor) {
		// Two equal ticks: one for the query over all IUs and one for the root query.
		SubMonitor sub = SubMonitor.convert(monitor, 2);
		for (IInstallableUnit iu : profile.query(QueryUtil.createIUAnyQuery(), sub.split(1))) {
			idToIU.put(iu.getId(), iu);
		}
		roots.addAll(profile.query(new IUProfilePropertyQuery(IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString()),
				sub.split(1)).toUnmodifiableSet());
	}

	@Override
	public String getProfileId() {
		return profileId;
	}

	@Override
	public Collection<IInstallableUnit> getInstalledIUs() {
		// Callers get read-only views, so the snapshot cannot be changed through them.
		return Collections.unmodifiableCollection(roots);
	}

	@Override
	public Map<String, IInstallableUnit> getIdToIUMap() {
		return Collections.unmodifiableMap(idToIU);
	}

	@Override
	public boolean isInstalled(String iuId) {
		return idToIU.containsKey(iuId);
	}

	@Override
	public Set<IInstallableUnit> findAllDependenciesOf(IInstallableUnit iu) {
		Set<IInstallableUnit> deps = new HashSet<IInstallableUnit>();
		for (IRequirement req : iu.getRequirements()) {
			for (IInstallableUnit candidate : idToIU.values()) {
				// The identity test skips the IU itself when it is in the profile. A candidate
				// that satisfies several requirements is added only once, because deps is a set.
				// The cost grows with the number of requirements times the profile size.
				if (candidate != iu && candidate.satisfies(req)) {
					deps.add(candidate);
				}
			}
		}
		return deps;
	}
}
