/*
 * Supplies the script module named "installer" by building an SLSInstallerModule for the given
 * script engine context, and reports the owning bundle's id.
 */
package com.pelnelio.studio.internal.installer.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.studio.internal.installer.core.Activator;

import org.eclipse.core.runtime.CoreException;

@SuppressWarnings("restriction")
public class SLSInstallerModuleProvider implements IScriptModuleProvider {

	@Override
	public String getName() {
		return "installer";
	}

	@Override
	public IScriptModule getModule(ScriptEngineContext context) {
		try {
			return new SLSInstallerModule(context);
		}
		catch (CoreException ex) {
			Activator.reporter.logError("failed to create " + getName() + " script module", ex);
			// A failure to build the module is logged and turned into a null result, so the caller
			// gets no module rather than an exception.
			return null;
		}
	}

	@Override
	public String getProvidingBundleId() {
		return Activator.ID;
	}
}
