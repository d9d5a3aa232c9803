/*
 * Collects the extension-manager holders of a bundle and starts or stops all of their managers
 * together. The list is guarded by the monitor, and startup and shutdown work on a snapshot.
 */
package com.pelnelio.ide.internal.api.core.extensions;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops the extension managers of a bundle's registries together, usually from the
 * bundle activator.
 */
public class ExtensionManagerRegistry {

	private final List<IExtensionManagerHolder> holders = new ArrayList<IExtensionManagerHolder>();

	public synchronized void add(IExtensionManagerHolder holder) {
		// Duplicates are found by equals, so adding a holder twice keeps one entry.
		if (!holders.contains(holder)) {
			holders.add(holder);
		}
	}

	public void startup() {
		for (IExtensionManagerHolder holder : getHolders()) {
			holder.getExtensionManager().startup();
		}
	}

	public void shutdown() {
		// Managers are stopped in the order they were added, the same order as startup.
		for (IExtensionManagerHolder holder : getHolders()) {
			holder.getExtensionManager().shutdown();
		}
	}

	private synchronized List<IExtensionManagerHolder> getHolders() {
		// The copy lets managers start or stop without holding this lock and keeps concurrent adds
		// from disturbing the loop.
		return new ArrayList<IExtensionManagerHolder>(holders);
	}

}
