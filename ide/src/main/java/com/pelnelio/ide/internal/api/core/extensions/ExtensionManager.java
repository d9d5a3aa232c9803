/*
 * Tracks one extension point in the platform extension registry and calls a handler when
 * contributions change. startup gets the registry, registers this manager as a listener for the
 * point and runs the handler once. The registry's added and removed events run the handler again.
 * getConfigurationElements reads the current contributions while the manager is started; shutdown
 * removes the listener. The registry field is the started flag and is guarded by this object's
 * monitor.
 */
package com.pelnelio.ide.internal.api.core.extensions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Gives access to the contributions of one extension point once started, and reports when
 * contributions come or go while started.
 */
public class ExtensionManager implements IRegistryEventListener {

	private final String extensionPointId;

	private final Runnable changeHandler;

	/**
	 * Null before startup, after shutdown, or when no registry was available.
	 */
	private IExtensionRegistry registry;

	/**
	 * @param changeHandler
	 *            run on startup and whenever extensions of the point are added or removed
	 */
	public ExtensionManager(String extensionPointId, Runnable changeHandler) {
		this.extensionPointId = extensionPointId;
		this.changeHandler = changeHandler;
	}

	public String getExtensionPointId() {
		return extensionPointId;
	}

	/**
	 * Starts listening to the extension point; a second call does nothing.
	 */
	public void startup() {
		synchronized (this) {
			if (registry != null) {
				return;
			}
			registry = RegistryFactory.getRegistry();
			if (registry == null) {
				// With no registry the manager stays unstarted, so a later startup tries again and
				// the handler is not run.
				return;
			}
			registry.addListener(this, extensionPointId);
		}
		// The handler runs outside the lock, so other threads can use this manager while it
		// rebuilds.
		changeHandler.run();
	}

	public synchronized void shutdown() {
		if (registry != null) {
			registry.removeListener(this);
			registry = null;
		}
	}

	public synchronized boolean isStarted() {
		return registry != null;
	}

	/**
	 * @return the contributed elements; none before startup
	 */
	public synchronized IConfigurationElement[] getConfigurationElements() {
		if (registry == null) {
			return new IConfigurationElement[0];
		}
		return registry.getConfigurationElementsFor(extensionPointId);
	}

	@Override
	public void added(IExtension[] extensions) {
		// Called by the registry when extensions are added or removed; the handler runs without
		// this manager's lock, and the extensions passed in are ignored.
		changeHandler.run();
	}

	@Override
	public void removed(IExtension[] extensions) {
		changeHandler.run();
	}

	@Override
	public void added(IExtensionPoint[] extensionPoints) {
		// only contributions matter
	}

	@Override
	public void removed(IExtensionPoint[] extensionPoints) {
		// only contributions matter
	}

}
