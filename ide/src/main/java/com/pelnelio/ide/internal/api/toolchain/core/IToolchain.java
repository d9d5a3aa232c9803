/*
 * Gives access to the descriptor a toolchain was made from.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

/**
 * A toolchain made ready for use by its toolchain provider.
 */
public interface IToolchain {

	IToolchainDescriptor getDescriptor();

}
