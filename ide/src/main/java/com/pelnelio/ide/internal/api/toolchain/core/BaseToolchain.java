/*
 * Holds the descriptor the provider built the toolchain from and the providing bundle's id, both
 * fixed at construction, so subclasses add only the toolchain's own behaviour.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

/**
 * Base of toolchains, made by their provider from a descriptor.
 */
public abstract class BaseToolchain implements IToolchain {

	private final IToolchainDescriptor desc;

	/**
	 * The bundle that provides the toolchain, or null.
	 */
	protected final String providingBundleId;

	public BaseToolchain(IToolchainDescriptor desc, String providingBundleId) {
		this.desc = desc;
		this.providingBundleId = providingBundleId;
	}

	@Override
	public IToolchainDescriptor getDescriptor() {
		return desc;
	}

}
