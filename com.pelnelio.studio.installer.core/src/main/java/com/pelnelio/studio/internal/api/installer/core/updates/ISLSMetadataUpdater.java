package com.pelnelio.studio.internal.api.installer.core.updates;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * This interface provides a way to:
 * <li> fetch product metadata from an SLS repository (or other)
 * <li> detect from metadata changes to the install state (e.g. packages to be installed or updated)
 * 
 *
 */
public interface ISLSMetadataUpdater 
{

	/**
	 * Fetches the product metadata from an SLS server.
	 * 
	 * @param progress
	 * @throws OperationCanceledException
	 * @throws CoreException
	 */
	public void fetchMetadata(IProgressMonitor progress)
			throws OperationCanceledException, CoreException;

	/**
	 * Fetch the current state of metadata from an SLS server (in relation to 
	 * the current install state). 
	 * 
	 * @param progress
	 * @throws OperationCanceledException
	 * @throws CoreException
	 */
	public void fetchCurrentState(IProgressMonitor progress)
			throws OperationCanceledException, CoreException;

	/**
	 * Detect updates to the current state.
	 * 
	 * @param progress
	 * @return
	 * @throws OperationCanceledException
	 * @throws CoreException
	 */
	public PackageUpdatesInfo detectUpdates(IProgressMonitor progress)
			throws OperationCanceledException, CoreException;

}
