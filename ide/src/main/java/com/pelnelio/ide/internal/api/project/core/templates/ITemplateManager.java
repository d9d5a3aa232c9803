/*
 * Gives access to the template registry, and offers a blocking sync that filters the templates by
 * a compatibility input.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import java.util.Map;

/**
 * Manages the project templates.
 */
public interface ITemplateManager {

	ITemplateRegistry getRegistry();

	/**
	 * Syncs the registry at once, keeping the templates compatible with the input.
	 * 
	 * @param compatibilityInput
	 *            grammars by input key ("partCompatKey" filters by part), or null
	 */
	void ensureSync(Map<String, String> compatibilityInput);

}
