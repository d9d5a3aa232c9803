/*
 * Lets a registry expose its extension manager for joint startup and shutdown.
 */
package com.pelnelio.ide.internal.api.core.extensions;

/**
 * Owns an {@link ExtensionManager}; can be added to an {@link ExtensionManagerRegistry}.
 */
public interface IExtensionManagerHolder {

	ExtensionManager getExtensionManager();

}
