/*
 * Extension-backed registry of template descriptors. Its configuration names the bundle, the
 * extension, the template element and the detector element. It adds a descriptor count and a
 * part-based compatibility filter keyed by partCompatKey.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;

/**
 * The template registry, fed by the extension point {@value #EXTENSION_POINT_ID}: "template"
 * elements (id, name, label, description; other attributes and "property" children are properties
 * in the scope {@value TemplateProperties#PROPERTY_SCOPE}) and "templateDetector" elements (class:
 * an IDetector of template descriptors). With a compatibility input, only the templates whose part
 * compatibility accepts a part of the input's "partCompatKey" are kept.
 */
public class TemplateRegistry extends BaseExtensionBackedRegistry<ITemplateDescriptor> implements ITemplateRegistry {

	public static final String EXTENSION_POINT_ID = "com.pelnelio.ide.templateSupport"; //$NON-NLS-1$

	public TemplateRegistry() {
		super(RegistryConfigFactory.forDescriptor(ITemplateDescriptor.class, TemplateDescriptor.class)
				.forBundle("com.pelnelio.ide") //$NON-NLS-1$
				.withExtensionName("templateSupport") //$NON-NLS-1$
				.withExtensionDescriptorElement("template", TemplateProperties.PROPERTY_SCOPE) //$NON-NLS-1$
				.withDetector("templateDetector", "Detecting project templates...") //$NON-NLS-1$ //$NON-NLS-2$
				.createExtensionBackedRegistryConfig());
	}

	@Override
	public int count() {
		// The count is taken from getAllDescriptors at the moment of the call, so it follows
		// whatever the registry holds then.
		return getAllDescriptors().length;
	}

	@Override
	public String getCompatibilityInputKey() {
		return "partCompatKey"; //$NON-NLS-1$
	}

	@Override
	public boolean isDescriptorCompatible(String compatGrammar, IDescriptor desc) {
		// The grammar is the value stored under partCompatKey in the compatibility input. A
		// template passes when the part compatibility read from its descriptor accepts that
		// grammar.
		return PartCompatibility.from(desc).isCompatibleWith(compatGrammar);
	}

}
