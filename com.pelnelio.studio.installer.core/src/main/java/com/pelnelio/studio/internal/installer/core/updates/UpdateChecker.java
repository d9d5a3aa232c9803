/*
 * Finds installable units that provide metadata in one of three fixed namespaces (package lists,
 * parts and kits) and whose id is not installed in the given profile. check runs one scan for each
 * namespace in that order, and each scan fills its own result set through findNewIUs. The getters
 * return whatever the last check left behind. Before any check, or when check skips because the
 * agent or profile is null, the getters return empty lists. A cancelled check returns quietly, so
 * a set being filled at that moment may be partial and later sets keep their earlier contents.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateChecker;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public class UpdateChecker implements IUpdateChecker {
	private final IProvisioningAgent agent;
	/**
	 * These start as immutable empty lists so the getters never return null; check swaps in a new
	 * HashSet before each scan.
	 */
	private Collection<IInstallableUnit> newPackageIUs = Collections.emptyList();
	private Collection<IInstallableUnit> newPartIUs = Collections.emptyList();
	private Collection<IInstallableUnit> newKitIUs = Collections.emptyList();
	private IProfile profile;
	private String profileId; 
	
	public UpdateChecker(IProvisioningAgent agent, IProfile profile) {
		this.agent = agent;
		// The id is read once here, so a null profile gives a null id.
		this.profileId = profile != null ? profile.getProfileId() : null;
		this.profile = profile;
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateChecker#getProfile()
	 */
	@Override
	public IProfile getProfile() {
		return profile;
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateChecker#getProfileId()
	 */
	@Override
	public String getProfileId() {
		return profileId;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateChecker#check(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void check(IProgressMonitor monitor)
			throws CoreException {
		// With no agent or profile nothing is scanned and the previous results stay as they were.
		if (agent == null || profile == null)
			return;
		
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		// The three scans claim 3, 2 and 2 of the 10 units; the rest are used up only by done() in
		// the finally block.
		monitor.beginTask("", 10);
		try {
			// Each scan gets a new set so a repeated check does not mix in earlier results, and
			// the set drops units reported twice.
			newPackageIUs = new HashSet<IInstallableUnit>();
			findNewIUs(newPackageIUs, "Checking for new package lists",
					new String[] { "com.pelnelio.ide.p2.packages.addon" }, new SubProgressMonitor(monitor, 3));
			newPartIUs = new HashSet<IInstallableUnit>();
			findNewIUs(newPartIUs, "Checking for new parts",
					new String[] { "com.pelnelio.ide.p2.part.metadata" }, new SubProgressMonitor(monitor, 2));
			newKitIUs = new HashSet<IInstallableUnit>();
			findNewIUs(newKitIUs, "Checking for new kits",
					new String[] { "com.pelnelio.ide.p2.kit.metadata" }, new SubProgressMonitor(monitor, 2));
			
		} catch (OperationCanceledException e) {
			// Cancellation ends the check without an error; sets filled before the cancel keep
			// their entries.
			return;
		} finally {
			monitor.done();
		}
		return;
	}

	/**
	 * Scans for units carrying metadata in the namespaces and adds to ius each one whose id is not
	 * in the profile. If the scan throws, it logs the error and adds nothing. Only the id is
	 * passed to the installed check, so the unit's version plays no part.
	 */
	private void findNewIUs(Collection<IInstallableUnit> ius, String message,
			String[] namespaces,
			IProgressMonitor monitor) {
		// The total is UNKNOWN because the number of features is not known until the scan returns;
		// the scan and each installed check take one tick each.
		monitor.beginTask("", IProgressMonitor.UNKNOWN);
		monitor.subTask(message);
		IInstallableUnit[] featuresProvidingPackages;
		try {
			featuresProvidingPackages = InstallerUtils.getFeaturesProvidingMetadata(namespaces, new SubProgressMonitor(monitor, 1));
		} catch (CoreException e) {
			Activator.reporter.logError("could not scan for features", e);
			return;
		}
		for (IInstallableUnit iu : featuresProvidingPackages) {
			if (!P2InstallerUtils.isInstalled(iu.getId(), profile,
					new SubProgressMonitor(monitor, 1))) {
				ius.add(iu);
			}
		}		
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateChecker#getNewPackageIUs()
	 */
	@Override
	public Collection<IInstallableUnit> getNewPackageIUs() {
		// This returns the field itself rather than a copy, so it reflects the last check.
		return newPackageIUs;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateChecker#getNewPartIUs()
	 */
	@Override
	public Collection<IInstallableUnit> getNewPartIUs() {
		return newPartIUs;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateChecker#getNewKitIUs()
	 */
	@Override
	public Collection<IInstallableUnit> getNewKitIUs() {
		return newKitIUs;
	}

}
