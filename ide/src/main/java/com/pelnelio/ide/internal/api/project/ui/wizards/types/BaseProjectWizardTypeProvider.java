/*
 * Finds and instantiates the project-type providers contributed to the extension point, and
 * defines what each provider must do: decide from the first page's ProjectSetupTypeInfo whether it
 * makes that project, and build the wizard for the pages after it. find and getAll both read the
 * registry on every call and create a fresh provider from each element's class attribute, so
 * callers get a new object each time.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.types;

import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectSetupTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizard;

/**
 * A kind of project the new-project wizard makes. Providers are contributed to the extension
 * point {@value #EXTENSION_POINT_ID} as <code>&lt;typeProvider id="..." class="..."/&gt;</code>.
 */
public abstract class BaseProjectWizardTypeProvider {

	public static final String EXTENSION_POINT_ID = "com.pelnelio.ide.projectWizardType"; //$NON-NLS-1$

	/**
	 * @return true if this provider makes the project the first page describes
	 */
	public abstract boolean acceptProjectTypeFor(ProjectSetupTypeInfo info);

	/**
	 * @return the wizard whose pages follow the main wizard's first page
	 */
	public abstract IWizard createTypeWizard(IProjectWizard mainWizard);

	/**
	 * @return the contributed provider with that id, or null
	 */
	public static BaseProjectWizardTypeProvider find(String id) throws CoreException {
		// Elements are scanned in registry order and the first whose id attribute equals the
		// argument wins, so a later element with the same id is never reached.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			if (id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
				return (BaseProjectWizardTypeProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * @return every contributed provider, in registry order
	 */
	public static List<BaseProjectWizardTypeProvider> getAll() throws CoreException {
		List<BaseProjectWizardTypeProvider> providers = new ArrayList<BaseProjectWizardTypeProvider>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			// Every element is instantiated, and a CoreException from any one of them ends the
			// call, so no partial list is ever returned.
			providers.add((BaseProjectWizardTypeProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
		}
		return providers;
	}
}
