/*
 * Hands createEntity the providing bundle id, which is read only from descriptors that implement
 * IDescriptorInternal; any other descriptor passes null, which BaseToolchain's field allows.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.IDescriptorInternal;

import org.eclipse.core.runtime.CoreException;

/**
 * Provider that makes a toolchain for the descriptor and the bundle that provides it.
 */
public abstract class StockToolchainProvider implements IToolchainProvider {

	@Override
	public IToolchain createToolchain(IToolchainDescriptor desc) throws CoreException {
		String providingBundleId = desc instanceof IDescriptorInternal ? ((IDescriptorInternal) desc).getProvidingBundleId() : null;
		return createEntity(desc, providingBundleId);
	}

	protected abstract IToolchain createEntity(IToolchainDescriptor desc, String providingBundleId) throws CoreException;

}
