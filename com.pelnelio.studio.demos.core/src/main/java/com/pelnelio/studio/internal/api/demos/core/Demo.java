/*
 * Holds the single demo registry, created lazily on the first call to either registry method
 * through a holder class that the JVM initialises once.
 */
package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.studio.internal.demos.core.Activator;
import com.pelnelio.studio.internal.demos.core.DemoRegistry;

import java.util.Map;

public class Demo {
	private Demo() {}

	/**
	 * Startup order: create the registry, load preferences from the compatibility map, add it to
	 * the extension registry, start its extension manager, start the registry, then clear the map.
	 */
	private static class SingletonHolder {
		private static final DemoRegistry INSTANCE;
		static {
			INSTANCE = DemoRegistry.create();
			
			if(COMPATIBILITY_INPUT != null)
				INSTANCE.loadPrefs(COMPATIBILITY_INPUT);
			else
				INSTANCE.loadPrefs(null);
			
			Activator.extRegistry.add(INSTANCE);

			INSTANCE.getExtensionManager().startup();
			INSTANCE.startup(COMPATIBILITY_INPUT);
			COMPATIBILITY_INPUT = null;
		}
		
	}
	private static Map<String, String> COMPATIBILITY_INPUT;

	@SingletonAccessor
	public static IDemoRegistry registry() {
		return SingletonHolder.INSTANCE;
	}
	
	@SingletonAccessor
	public static IDemoRegistry registry(Map<String, String> compatibilityInput) {
		// The map is only read while the holder class initialises, so it takes effect only if this
		// is the first registry access.
		COMPATIBILITY_INPUT = compatibilityInput;
		return SingletonHolder.INSTANCE;
	}
	
	public static final String LOADING_DEMOS_JOB_NAME = "Loading Demos";

}
