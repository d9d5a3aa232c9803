/*
 * On the first getByName call, builds a map from name to application out of the extension
 * registry, under the class lock, and reuses it for every later call. Registry changes made after
 * that first read are never picked up.
 */
package com.ember.workbench.application;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * The applications contributed to the extension point {@value #EXTENSION_POINT_ID}, each as an
 * element <code>&lt;application name="..."/&gt;</code>. They are read once, on first use.
 */
public class ApplicationExtension {

	public static final String EXTENSION_POINT_ID = "com.ember.workbench.application"; //$NON-NLS-1$

	private static final String ELEMENT_APPLICATION = "application"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(ApplicationExtension.class));

	/**
	 * Null until the first getByName; read and written only inside the synchronized getByName.
	 */
	private static Map<String, IApplication> applications;

	private ApplicationExtension() {
	}

	/**
	 * @return the contributed application with that name, or null when none has it
	 */
	public static synchronized IApplication getByName(String name) {
		// A null name returns null, since names that are null are never stored as keys.
		if (applications == null) {
			applications = readApplications();
		}
		return applications.get(name);
	}

	private static Map<String, IApplication> readApplications() {
		Map<String, IApplication> result = new HashMap<String, IApplication>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without a registry the empty map is cached, so every later lookup returns null even if a
		// registry appears afterwards.
		if (registry == null) {
			return result;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			String name = element.getAttribute(ATTRIBUTE_NAME);
			// A wrong element name and a missing or empty name get the same log message, and the
			// element is skipped.
			if (!ELEMENT_APPLICATION.equals(element.getName()) || name == null || name.isEmpty()) {
				reporter.logError("Application without name contributed by " + element.getContributor().getName()); //$NON-NLS-1$
			} else if (!result.containsKey(name)) {
				result.put(name, new Application(name));
			}
		}
		return result;
	}

	private static final class Application implements IApplication {

		private final String name;

		Application(String name) {
			this.name = name;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
