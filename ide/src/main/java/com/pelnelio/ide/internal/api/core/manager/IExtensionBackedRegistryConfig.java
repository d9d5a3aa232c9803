/*
 * Adds what a registry fed by an extension point needs to the shared configuration: the extension
 * point id, the element names for detectors and descriptors, the property scope of descriptor
 * attributes, and a filter on configuration elements.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Configuration of a registry fed by an extension point.
 */
public interface IExtensionBackedRegistryConfig<T extends IDescriptor> extends IRegistryConfig<T> {

	/**
	 * @return the bundle id and the extension name joined by a '.'
	 */
	String getExtensionPointId();

	/**
	 * @return the name of the elements whose "class" attribute is an {@link IDetector}, or null
	 */
	String getDetectorElement();

	/**
	 * Progress label shown while the detectors run; null unless withDetector gave one.
	 */
	String getDetectorLabel();

	/**
	 * @return the name of the elements that each describe one descriptor, or null
	 */
	String getDescriptorElement();

	/**
	 * @return the property scope of the extra attributes of descriptor elements, or null
	 */
	String getDescriptorElementScope();

	/**
	 * @return the filter every element must pass, or null
	 */
	ITypedFilter<IConfigurationElement> getConfigurationElementFilter();

}
