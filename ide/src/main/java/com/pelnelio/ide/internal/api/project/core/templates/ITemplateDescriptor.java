package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Describes a project template; its properties are in the scope
 * {@value TemplateProperties#PROPERTY_SCOPE}.
 */
public interface ITemplateDescriptor extends IDescriptor {

}
