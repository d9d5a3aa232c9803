/*
 * Collects registry settings through chained setters on a mutable builder, then freezes them into
 * an immutable RegistryConfig when a create method is called. Each setter overwrites its field and
 * returns the same builder, so the last call for a setting wins. Both create methods build the
 * same class, which implements both the extension-backed and the database-backed configuration. A
 * builder can be changed and used again to produce further independent configs. The extension
 * point id is derived only at creation, from the bundle id and extension name set at that moment.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Builds registry configurations, e.g.
 * <code>RegistryConfigFactory.forDescriptor(IFoo.class, Foo.class).forBundle(ID).withExtensionName("fooSupport").withDetector("fooDetector", "Detecting foos...").createExtensionBackedRegistryConfig()</code>.
 * Nothing is persisted unless asked for.
 */
public class RegistryConfigFactory<T extends IDescriptor> {

	/**
	 * Fixed at construction; together with descriptorClass, the only settings no setter can
	 * change.
	 */
	private final Class<T> descriptorInterface;

	private final Class<? extends T> descriptorClass;

	/**
	 * Owning bundle; also the prefix of the derived extension point id.
	 */
	private String bundleId;

	/**
	 * False unless isTestMode(true) is called.
	 */
	private boolean testMode;

	/**
	 * Null means descriptors are not persisted in preferences; withNoPreferences restores this
	 * default.
	 */
	private String preferenceScope;

	/**
	 * Null keeps descriptor models stored as XMI.
	 */
	private IDescriptorsPersistence persistence;

	private boolean persistTransient;

	private boolean persistDetected;

	/**
	 * Empty by default, so a config built without withDependedRegistries reports no depended
	 * registries.
	 */
	private IRegistry<?>[] dependedRegistries = new IRegistry<?>[0];

	/**
	 * Simple extension name; while null, the built config's extension point id is null.
	 */
	private String extensionName;

	/**
	 * Null until withDetector is called, meaning no detector elements.
	 */
	private String detectorElement;

	private String detectorLabel;

	/**
	 * Null until withExtensionDescriptorElement is called.
	 */
	private String descriptorElement;

	private String descriptorElementScope;

	/**
	 * Null means elements are not filtered.
	 */
	private ITypedFilter<IConfigurationElement> elementFilter;

	/**
	 * Private, so builders start from forDescriptor.
	 */
	private RegistryConfigFactory(Class<T> descriptorInterface, Class<? extends T> descriptorClass) {
		this.descriptorInterface = descriptorInterface;
		this.descriptorClass = descriptorClass;
	}

	/**
	 * @param descriptorInterface
	 *            the type of the registry's arrays
	 * @param descriptorClass
	 *            the class created for new descriptors
	 */
	public static <T extends IDescriptor> RegistryConfigFactory<T> forDescriptor(Class<T> descriptorInterface, Class<? extends T> descriptorClass) {
		return new RegistryConfigFactory<T>(descriptorInterface, descriptorClass);
	}

	public RegistryConfigFactory<T> forBundle(String bundleId) {
		this.bundleId = bundleId;
		return this;
	}

	public RegistryConfigFactory<T> isTestMode(boolean testMode) {
		this.testMode = testMode;
		return this;
	}

	public RegistryConfigFactory<T> withPreferenceScope(String preferenceScope) {
		this.preferenceScope = preferenceScope;
		return this;
	}

	/**
	 * Same effect as withPreferenceScope(null).
	 */
	public RegistryConfigFactory<T> withNoPreferences() {
		this.preferenceScope = null;
		return this;
	}

	public RegistryConfigFactory<T> withDescriptorsPersistence(IDescriptorsPersistence persistence) {
		this.persistence = persistence;
		return this;
	}

	public RegistryConfigFactory<T> persistTransientDescriptors(boolean persist) {
		this.persistTransient = persist;
		return this;
	}

	public RegistryConfigFactory<T> persistDetectedDescriptors(boolean persist) {
		this.persistDetected = persist;
		return this;
	}

	/**
	 * Keeps the array as given, varargs or not, so changing it before a create call changes what
	 * that call copies. The built config holds a clone.
	 */
	public RegistryConfigFactory<T> withDependedRegistries(IRegistry<?>... registries) {
		this.dependedRegistries = registries;
		return this;
	}

	/**
	 * @param extensionName
	 *            the simple id of the extension point, declared by the bundle given to
	 *            {@link #forBundle(String)}
	 */
	public RegistryConfigFactory<T> withExtensionName(String extensionName) {
		this.extensionName = extensionName;
		return this;
	}

	/**
	 * @param element
	 *            name of the elements whose "class" attribute names an {@link IDetector}
	 * @param label
	 *            progress label while the detectors run
	 */
	public RegistryConfigFactory<T> withDetector(String element, String label) {
		this.detectorElement = element;
		this.detectorLabel = label;
		return this;
	}

	/**
	 * @param element
	 *            name of the elements that each describe a descriptor
	 * @param propertyScope
	 *            scope of the properties given by their extra attributes and property children
	 */
	public RegistryConfigFactory<T> withExtensionDescriptorElement(String element, String propertyScope) {
		this.descriptorElement = element;
		this.descriptorElementScope = propertyScope;
		return this;
	}

	public RegistryConfigFactory<T> withConfigurationElementFilter(ITypedFilter<IConfigurationElement> filter) {
		this.elementFilter = filter;
		return this;
	}

	/**
	 * Each call makes a new snapshot of the current settings; later setter calls don't reach it.
	 */
	public IExtensionBackedRegistryConfig<T> createExtensionBackedRegistryConfig() {
		return new RegistryConfig<T>(this);
	}

	/**
	 * Builds the same class as createExtensionBackedRegistryConfig, only typed by the
	 * database-backed interface.
	 */
	public IDatabaseBackedRegistryConfig<T> createDatabaseBackedRegistryConfig() {
		return new RegistryConfig<T>(this);
	}

	/**
	 * Immutable snapshot of a builder that implements both config interfaces; only the factory can
	 * build it.
	 */
	private static class RegistryConfig<T extends IDescriptor> implements IExtensionBackedRegistryConfig<T>, IDatabaseBackedRegistryConfig<T> {

		private final Class<T> descriptorInterface;

		private final Class<? extends T> descriptorClass;

		private final String bundleId;

		private final boolean testMode;

		private final String preferenceScope;

		private final IDescriptorsPersistence persistence;

		private final boolean persistTransient;

		private final boolean persistDetected;

		/**
		 * Own copy of the builder's array, never handed out directly.
		 */
		private final IRegistry<?>[] dependedRegistries;

		/**
		 * Derived once, at construction, from the bundle id and extension name.
		 */
		private final String extensionPointId;

		private final String detectorElement;

		private final String detectorLabel;

		private final String descriptorElement;

		private final String descriptorElementScope;

		private final ITypedFilter<IConfigurationElement> elementFilter;

		/**
		 * Copies every builder field at once, so later changes to the builder leave this config as
		 * it is.
		 */
		RegistryConfig(RegistryConfigFactory<T> factory) {
			descriptorInterface = factory.descriptorInterface;
			descriptorClass = factory.descriptorClass;
			bundleId = factory.bundleId;
			testMode = factory.testMode;
			preferenceScope = factory.preferenceScope;
			persistence = factory.persistence;
			persistTransient = factory.persistTransient;
			persistDetected = factory.persistDetected;
			// Cloned so that later writes to the builder's array, which may be the caller's own
			// array, don't reach this config.
			dependedRegistries = factory.dependedRegistries.clone();
			// With bundle id "ide.core" and name "fooSupport" the result is "ide.core.fooSupport".
			// A null name gives null; a null bundle id with a name set gives "null.fooSupport"
			// through string concatenation.
			extensionPointId = factory.extensionName == null ? null : factory.bundleId + '.' + factory.extensionName;
			detectorElement = factory.detectorElement;
			detectorLabel = factory.detectorLabel;
			descriptorElement = factory.descriptorElement;
			descriptorElementScope = factory.descriptorElementScope;
			elementFilter = factory.elementFilter;
		}

		@Override
		public Class<T> getDescriptorInterface() {
			return descriptorInterface;
		}

		@Override
		public Class<? extends T> getDescriptorClass() {
			return descriptorClass;
		}

		@Override
		public String getBundleId() {
			return bundleId;
		}

		@Override
		public boolean isTestMode() {
			return testMode;
		}

		@Override
		public String getPreferenceScope() {
			return preferenceScope;
		}

		@Override
		public IDescriptorsPersistence getDescriptorsPersistence() {
			return persistence;
		}

		@Override
		public boolean isPersistTransientDescriptors() {
			return persistTransient;
		}

		@Override
		public boolean isPersistDetectedDescriptors() {
			return persistDetected;
		}

		@Override
		public IRegistry<?>[] getDependedRegistries() {
			// Returns a fresh copy on each call, so callers can't change the config's array.
			return dependedRegistries.clone();
		}

		@Override
		public String getExtensionPointId() {
			return extensionPointId;
		}

		@Override
		public String getDetectorElement() {
			return detectorElement;
		}

		@Override
		public String getDetectorLabel() {
			return detectorLabel;
		}

		@Override
		public String getDescriptorElement() {
			return descriptorElement;
		}

		@Override
		public String getDescriptorElementScope() {
			return descriptorElementScope;
		}

		@Override
		public ITypedFilter<IConfigurationElement> getConfigurationElementFilter() {
			return elementFilter;
		}

	}

}
