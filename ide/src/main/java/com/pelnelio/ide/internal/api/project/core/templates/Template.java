/*
 * Creates the single TemplateManager lazily through a holder class. Its static initializer runs on
 * first use, creates the manager and starts the registry's extension manager. JVM class
 * initialization makes this happen once, even when the first calls are concurrent.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;

import java.util.Map;

/**
 * Holds the template manager of the running installation, created and started on first access.
 */
public class Template {

	private Template() {
	}

	private static class SingletonHolder {
		private static final TemplateManager INSTANCE;
		static {
			INSTANCE = new TemplateManager();
			INSTANCE.getRegistry().getExtensionManager().startup();
		}
	}

	@SingletonAccessor
	public static ITemplateManager manager() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * @param compatibilityInput
	 *            grammars by input key ("partCompatKey" filters by part), or null; the templates
	 *            are reloaded with it in a job
	 */
	@SingletonAccessor
	public static ITemplateManager manager(Map<String, String> compatibilityInput) {
		// Each call schedules a new load with the given input, even right after the holder was
		// initialized.
		SingletonHolder.INSTANCE.startup(compatibilityInput);
		return SingletonHolder.INSTANCE;
	}

}
