package com.pelnelio.studio.internal.api.installer.core.updates;

import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerProvider;
import com.pelnelio.studio.internal.installer.core.updates.UpdateManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;

public interface IUpdateManager 
{
	/**
	 * One shared instance, created when this interface is initialized. Every caller uses the same
	 * object.
	 */
	public static final IUpdateManager INSTANCE = new UpdateManager();
	
	/**
	 * Creates an SLS metadata updater that can update the state of the current profile.
	 * 
	 * @return
	 */
	public abstract ISLSMetadataUpdater createSLSMetadataUpdater();

	/**
	 * Creates a SLS metadata updater that can be used to update the given profile
	 * via the given provisioning agent.
	 * 
	 * @param agent
	 * @param profile
	 * @return
	 */
	public abstract ISLSMetadataUpdater createSLSMetadataUpdater(IProvisioningAgent agent, IProfile profile);

	/**
	 * Update the internal state of packages based on the latest product metadata from the SLS server.
	 * Also triggers any listeners registered to be aware of the update sequence.
	 * 
	 * @param progress
	 * @throws CoreException
	 */
	public abstract PackageUpdatesInfo updatePackageMetadata(
			IProgressMonitor progress) throws CoreException;
	
	/**
	 * Registered listeners are the ones told about the update sequence, as described for
	 * updatePackageMetadata.
	 */
	public abstract void addUpdateSequenceListener(
			IPackageUpdateSequenceListener listener);
	
	public abstract void removeUpdateSequenceListener(
			IPackageUpdateSequenceListener listener);
	
	public abstract void fireUpdateSequenceListeners(PackageUpdatesInfo updatesInfo);
	
	public abstract void scheduleUpdateSequence();
	
	public abstract PackageUpdatesInfo getLatestPackageUpdatesInfo();
	
	public abstract void resetLatestPackageUpdatesInfo();
	
	public abstract PackageUpdatesInfo ensureUpdatesFetched(
			IProgressMonitor progress) throws CoreException, OperationCanceledException;

	public abstract void applyUpdates(PackageUpdatesInfo updatesInfo, ICoreInstallerProvider installerProvider, IProgressMonitor progress)
			throws CoreException;
}
