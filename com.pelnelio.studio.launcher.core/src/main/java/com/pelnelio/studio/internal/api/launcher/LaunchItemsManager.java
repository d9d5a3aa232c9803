package com.pelnelio.studio.internal.api.launcher;

import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.studio.internal.launcher.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/** A manager for providers of {@link ILaunchItem}.
 *  When contributions are made to this extension point, they will not be 
 *  loaded unless this class is used.
 *  
 */
public class LaunchItemsManager {
	private static final String EXTENSION_POINT = "launchItemsProvider";
	/**
	 * Created lazily on first instance() call; items stays null until the first getAllLaunchItems.
	 */
	private static LaunchItemsManager manager = null;
	private List<ILaunchItem> items;

	private LaunchItemsManager () {
		// Emphasize singleton pattern. No functional purpose.
	}
	
	@SuppressWarnings("restriction")
	private void loadItems (ILaunchContext context) {
		// The list is assigned before providers run, so a provider that calls back into
		// getAllLaunchItems gets the partly filled list instead of starting another load.
		items = new ArrayList<ILaunchItem> ();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElementsFor = registry
				.getConfigurationElementsFor(Activator.ID, EXTENSION_POINT);
		
		for (IConfigurationElement element : configurationElementsFor) {
			try {
				// A new provider object is created from the "class" attribute on every load.
				ILaunchItemsProvider provider = (ILaunchItemsProvider)element.
						createExecutableExtension("class");
				for (ILaunchItem item : provider.getLaunchItems(context)) {
					
					if (item == null) {
						Activator.reporter.logError(
								"Launch item was null! Provider: " 
								+ provider.toString(), 
								ExceptionUtils.newMinimalStackException());
					} else {
						items.add(item);
					}
					
				}
			} catch (Throwable t) {
				// Catching Throwable keeps one failing provider from losing the items of the
				// others; items it added before failing stay.
				Activator.reporter.logError(
						"Could not create provider extension: ", t);
			}

		}
	}
	
	public static LaunchItemsManager instance() {
		if (manager == null ) {
			manager = new LaunchItemsManager();
		}
		return manager;
	}
	
	/**
	 * Discards the cached launch items so they are loaded again on next access.
	 */
	public void reload() {
		// The next getAllLaunchItems call loads again with the context it is given.
		if (items != null) {
			items.clear();
			items = null;
		}
	}
	
	/**
	 * Gets a list of all launch item providers, then asks each for its
	 * items, filtering as it goes.
	 */
	public List<ILaunchItem> getAllLaunchItems(ILaunchContext context) {
		// There's a circular dependency here because we
		// read from an extension point, which calls back to me, later.
		// To the consumer of this data, that doesn't matter. The required 
		// effect of this recursive call will have been established before
		// anything is read from the model here.
		if (items == null)
			loadItems(context);
		// Items loaded for one context are returned for any later context until reload() is
		// called.
		return items;
	}
}
