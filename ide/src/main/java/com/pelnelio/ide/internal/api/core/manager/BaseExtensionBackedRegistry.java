/*
 * Turns the contributions of one Eclipse extension point into registry content. The extension
 * manager built in the constructor calls contributionsChanged(true) whenever its contributions
 * change, which only marks the registry for another sync. On the next sync, syncContributions
 * walks every configuration element and skips those the config's filter rejects. Detector elements
 * are instantiated through their "class" attribute, and descriptor elements go through
 * createDescriptor, which fills the standard fields and then passes the remaining attributes and
 * "property" children to processExtraAttributes. A failure on one element is logged and the loop
 * goes on with the next.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry fed by the extension point named in its config, once its extension manager is started.
 * Each element named by the config's detector element has a "class" attribute naming an
 * {@link IDetector}; each element named by the config's descriptor element describes a descriptor
 * with its "id", "name", "label" and "description" attributes, while its other attributes and its
 * "property" children (attributes "key" and "value") become properties.
 */
public abstract class BaseExtensionBackedRegistry<T extends IDescriptor> extends BaseRegistry<T> implements IExtensionBackedRegistry<T> {

	/**
	 * These attributes feed descriptor fields or create detectors, so processExtraAttributes skips
	 * them and they never become properties.
	 */
	private static final List<String> STANDARD_ATTRIBUTES = Arrays.asList("id", "name", "label", "description", "class"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private IExtensionBackedRegistryConfig<T> extensionConfig;

	private ExtensionManager extensionManager;

	/**
	 * Rebuilt from scratch by every syncContributions; BaseRegistry.detectDescriptors runs these
	 * after its registered detectors.
	 */
	private final List<IDetector<T>> contributedDetectors = new ArrayList<IDetector<T>>();

	protected BaseExtensionBackedRegistry(IExtensionBackedRegistryConfig<T> config) {
		super(config);
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers have run.
		initExtensionConfig(config);
	}

	/**
	 * Sets up the extension manager for the config's extension point.
	 */
	protected void initExtensionConfig(IExtensionBackedRegistryConfig<T> config) {
		this.extensionConfig = config;
		// The callback only clears sync flags. Contributions are read again lazily on the next
		// ensureSync, and detection runs again too unless the detected descriptors came from the
		// cache.
		this.extensionManager = new ExtensionManager(config.getExtensionPointId(), new Runnable() {
			@Override
			public void run() {
				contributionsChanged(true);
			}
		});
	}

	@Override
	public ExtensionManager getExtensionManager() {
		return extensionManager;
	}

	/**
	 * Called by the owner once the registry is set up and its extension manager started; by
	 * default the registry just syncs on first use.
	 * 
	 * @param compatInput
	 *            compatibility grammars by input key, or null
	 */
	public void startup(Map<String, String> compatInput) {
		// syncs lazily
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void syncContributions() {
		// Cleared first so that a resync neither keeps detectors of removed contributions nor adds
		// the same detector twice.
		contributedDetectors.clear();
		ITypedFilter<IConfigurationElement> filter = extensionConfig.getConfigurationElementFilter();
		for (IConfigurationElement element : extensionManager.getConfigurationElements()) {
			try {
				// A null filter accepts every element.
				if (filter != null && !filter.accept(element)) {
					continue;
				}
				// Elements named neither as detector nor as descriptor element are ignored without
				// a log entry.
				if (element.getName().equals(extensionConfig.getDetectorElement())) {
					// The type argument T is not checked. A class that is not an IDetector throws
					// ClassCastException here, which is caught and logged below.
					contributedDetectors.add((IDetector<T>) element.createExecutableExtension("class")); //$NON-NLS-1$
				} else if (element.getName().equals(extensionConfig.getDescriptorElement())) {
					// Passing null makes createDescriptor build a fresh instance of the config's
					// descriptor class, already bound to this registry.
					registerContributedDescriptor(createDescriptor(element, null));
				}
			} catch (Exception e) {
				reporter.logError("Could not read " + element.getName() + " of " + element.getContributor().getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	protected List<IDetector<T>> getContributedDetectors() {
		return contributedDetectors;
	}

	@Override
	protected String getDetectionLabel() {
		String label = extensionConfig.getDetectorLabel();
		// Without a configured label, BaseRegistry's empty label is used.
		return label != null ? label : super.getDetectionLabel();
	}

	/**
	 * Fills the target, or a new descriptor if it is null, from a descriptor element. Its
	 * contributor becomes the providing bundle.
	 */
	protected T createDescriptor(IConfigurationElement element, T target) {
		// An existing target is updated in place; only attributes present on the element overwrite
		// its fields, so absent ones keep their old values.
		T desc = target != null ? target : createDescriptor();
		if (desc instanceof IWriteableDescriptor) {
			IWriteableDescriptor wdesc = (IWriteableDescriptor) desc;
			if (element.getAttribute("id") != null) { //$NON-NLS-1$
				wdesc.setId(element.getAttribute("id")); //$NON-NLS-1$
			}
			if (element.getAttribute("name") != null) { //$NON-NLS-1$
				wdesc.setName(element.getAttribute("name")); //$NON-NLS-1$
			}
			if (element.getAttribute("label") != null) { //$NON-NLS-1$
				wdesc.setLabel(element.getAttribute("label")); //$NON-NLS-1$
			}
			if (element.getAttribute("description") != null) { //$NON-NLS-1$
				wdesc.setDescription(element.getAttribute("description")); //$NON-NLS-1$
			}
		}
		// The contributor name is recorded even when the descriptor is not writeable.
		if (desc instanceof BaseDescriptor) {
			((BaseDescriptor) desc).setProvidingBundleId(element.getContributor().getName());
		}
		// Runs for every descriptor, but processExtraAttributes returns at once unless the
		// descriptor is writeable.
		processExtraAttributes(element, desc, extensionConfig.getDescriptorElementScope());
		return desc;
	}

	/**
	 * Sets the element's other attributes and "property" children as properties.
	 * 
	 * @param context
	 *            the property scope of the config's descriptor element, or null
	 */
	protected void processExtraAttributes(IConfigurationElement element, T desc, Object context) {
		if (!(desc instanceof IWriteableDescriptor)) {
			return;
		}
		IWriteableDescriptor wdesc = (IWriteableDescriptor) desc;
		// For example, scope "kit" and attribute "vendor" give the key "kit.vendor". A null or
		// non-String scope adds no prefix.
		String prefix = context instanceof String ? context + "." : ""; //$NON-NLS-1$ //$NON-NLS-2$
		for (String attribute : element.getAttributeNames()) {
			// "class" is excluded as well, even though descriptor elements do not use it for
			// fields.
			if (!STANDARD_ATTRIBUTES.contains(attribute)) {
				wdesc.setProperty(prefix + attribute, element.getAttribute(attribute));
			}
		}
		// Children are applied after the attributes. A property child with key "vendor" therefore
		// overrides an attribute "vendor" of the same element.
		for (IConfigurationElement property : element.getChildren("property")) { //$NON-NLS-1$
			String key = property.getAttribute("key"); //$NON-NLS-1$
			// A child without a key is skipped; one without a value passes null to setProperty.
			if (key != null) {
				wdesc.setProperty(prefix + key, property.getAttribute("value")); //$NON-NLS-1$
			}
		}
	}

}
