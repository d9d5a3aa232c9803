package com.pelnelio.ide.internal.api.kit.core;

/**
 * An enabled kit: one whose support is installed and in use. The kit manager gives out the
 * descriptors of enabled kits as kits.
 */
public interface IKit extends IKitDescriptor {

}
