/*
 * At workbench start, instantiates each script module provider contributed to the extension point,
 * asks it for a module, and registers that module as an OSGi service carrying the console command
 * properties. The provider's name becomes the command scope and the module's public method names
 * become the command functions. Each provider is handled on its own: a CoreException is logged
 * with the contributor's name and the loop moves on to the next element.
 */
package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;

import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Offers the contributed script modules to the shell of the OSGi console (<code>-console</code>) when the
 * workbench starts: the module of each provider, made for a {@link ScriptEngineContext}, is registered as a
 * command service of the provider's name, so that its public methods, less those marked {@link NoScript}, are the
 * commands <code>&lt;name&gt;:&lt;method&gt;</code>.
 */
public class ScriptModulesStartup implements IStartup {

	private static final String EXTENSION_POINT_ID = "com.pelnelio.ide.scripting.core.modules"; //$NON-NLS-1$

	private static final StatusReporter reporter = new StatusReporter(
			FrameworkUtil.getBundle(ScriptModulesStartup.class));

	@Override
	public void earlyStartup() {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				IScriptModuleProvider provider = (IScriptModuleProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
				IScriptModule module = provider.getModule(new ScriptEngineContext());
				// A provider that can't make a module is skipped without a log entry, and nothing
				// is registered for it.
				if (module == null) {
					continue;
				}
				// The TreeSet sorts the names and keeps one entry per name, so overloaded methods
				// give a single command.
				Set<String> functions = new TreeSet<String>();
				for (Method method : module.getClass().getMethods()) {
					// getMethods also returns inherited public methods, and those declared by
					// Object, such as wait or hashCode, are left out.
					if (method.getDeclaringClass() != Object.class && !method.isAnnotationPresent(NoScript.class)) {
						functions.add(method.getName());
					}
				}
				Dictionary<String, Object> properties = new Hashtable<String, Object>();
				properties.put("osgi.command.scope", provider.getName()); //$NON-NLS-1$
				properties.put("osgi.command.function", functions.toArray(new String[functions.size()])); //$NON-NLS-1$
				context.registerService(IScriptModule.class, module, properties);
			} catch (CoreException e) {
				reporter.logError("Could not create the script module provider of " //$NON-NLS-1$
						+ element.getContributor().getName(), e);
			}
		}
	}
}
