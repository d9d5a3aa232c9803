/*
 * Abstract template built from a registry descriptor. The constructor deep-copies the descriptor's
 * EMF model, so changes to the template don't reach the registry. It also takes over the
 * descriptor's base URI for resolving relative addresses. Subclasses supply
 * executeTemplateProcesses, which fills the project.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of templates: a template has a copy of its descriptor's fields and properties, and runs
 * processes to make a project from them.
 */
public abstract class BaseTemplate extends BaseDescriptor implements ITemplate {

	/**
	 * @param desc
	 *            a descriptor of the template registry
	 * @param providingBundleId
	 *            the bundle that provides the template's processes
	 */
	public BaseTemplate(ITemplateDescriptor desc, String providingBundleId) {
		// The casts require the descriptor to be a BaseDescriptor, as TemplateDescriptor is. Any
		// other ITemplateDescriptor throws ClassCastException.
		super(EcoreUtil.copy(((BaseDescriptor) desc).getModel()));
		setBaseURI(((BaseDescriptor) desc).getBaseURI());
		setProvidingBundleId(providingBundleId);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return TemplateProperties.PROPERTY_SCOPE;
	}

	/**
	 * Makes the project of the context from this template.
	 */
	public abstract void executeTemplateProcesses(ITemplateContext context, IProgressMonitor monitor) throws CoreException;

}
