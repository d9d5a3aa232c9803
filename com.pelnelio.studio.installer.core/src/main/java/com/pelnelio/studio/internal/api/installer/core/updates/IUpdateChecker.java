package com.pelnelio.studio.internal.api.installer.core.updates;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * Checks one profile for new packages, parts and kits. The getNew methods are meaningful only
 * after check has run at least once.
 */
public interface IUpdateChecker 
{
	/**
	 * Returns the profile ID for the profile being updated by this update
	 * checker.
	 * @return
	 */
	String getProfileId();
	
	/**
	 * Returns the provisioning agent profile being updated.
	 * @return
	 */
	IProfile getProfile();
	/**
	 * Needs to be called (at least once) before getting new IUs.
	 * @param monitor
	 * @throws CoreException
	 */
	void check(IProgressMonitor monitor) throws CoreException;
	/**
	 * Returns IUs to install for new packages.
	 * @return
	 */
	Collection<IInstallableUnit> getNewPackageIUs();
	/**
	 * Returns IUs to install for new parts.
	 * @return
	 */
	Collection<IInstallableUnit> getNewPartIUs();
	/**
	 * Returns IUs to install for new kits.
	 * @return
	 */
	Collection<IInstallableUnit> getNewKitIUs();
}
