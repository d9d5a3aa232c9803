/*
 * Builds a registry of category descriptors from one shared configuration, made in createFactory,
 * that names the descriptor types, the bundle, the preference scope, the extension name and the
 * detector. The two factory methods differ only in test mode and in whether the extension manager
 * is started before the instance is returned.
 */
package com.pelnelio.studio.internal.cms.category;

import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.studio.internal.api.cms.core.category.BaseCategory;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryRegistry;
import com.pelnelio.studio.internal.cms.core.Activator;

/**
 * Extension-backed registry of category descriptors.
 */
public class CategoryRegistry extends BaseExtensionBackedRegistry<ICategoryDescriptor> implements ICategoryRegistry {
	private static final String EXTENSION = "categorySupport"; //$NON-NLS-1$

	public static ICategoryRegistry create() {
		return new CategoryRegistry(false);
	}

	/**
	 * Test instances get their extension manager started here, so callers can use them at once;
	 * create() does not start it.
	 */
	public static ICategoryRegistry createForTesting() {
		CategoryRegistry catRegistry = new CategoryRegistry(true);
		catRegistry.getExtensionManager().startup();
		return catRegistry;
	}

	/**
	 * @param isTestMode - special mode enabled during tests only
	 */
	protected CategoryRegistry(boolean isTestMode) {
		super(createFactory()
				.isTestMode(isTestMode)
				.createExtensionBackedRegistryConfig()
		);
	}

	/**
	 * Transient descriptors are not persisted under the "categories" preference scope.
	 */
	static RegistryConfigFactory<ICategoryDescriptor> createFactory() {
		return RegistryConfigFactory
				.forDescriptor(ICategoryDescriptor.class, BaseCategory.class)
				.forBundle(Activator.ID)
				.withPreferenceScope("categories") //$NON-NLS-1$
				.persistTransientDescriptors(false)
				// the extension tag id
				.withExtensionName(EXTENSION)
				.withDetector("categoryDetector", "Detecting categories..."); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
