package com.pelnelio.ide.internal.api.core;

/**
 * Framework-side view of a descriptor.
 */
public interface IDescriptorInternal {

	/**
	 * @return the id of the bundle that provides the descriptor, or null if it comes from data
	 *         with no providing bundle
	 */
	String getProvidingBundleId();

}
