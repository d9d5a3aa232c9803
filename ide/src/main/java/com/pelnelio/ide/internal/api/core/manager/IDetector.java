package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Finds descriptors for a registry.
 */
public interface IDetector<T extends IDescriptor> {

	/**
	 * Parameter set when the registry syncs: scan the known system locations.
	 */
	String QUICK_SCAN_SYSTEM = "quickScanSystem"; //$NON-NLS-1$

	/**
	 * Parameter with a directory (URI, File, IPath or String) to scan, including its sub
	 * directories.
	 */
	String FULL_SCAN_LOCATION = "fullScanLocation"; //$NON-NLS-1$

	/**
	 * Optional parameter with the id of the part to detect for.
	 */
	String PART_ID = "partId"; //$NON-NLS-1$

	/**
	 * @return the descriptors found, never null
	 */
	T[] detectDescriptors(Map<String, Object> parameters, IProgressMonitor monitor) throws CoreException;

}
