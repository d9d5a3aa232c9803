package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Describes a toolchain found by a toolchain detector. Its id is "unversioned id:version"; its
 * "version" property is an OSGi version.
 */
public interface IToolchainDescriptor extends IDescriptor {

}
