/*
 * Builds kit-compatibility queries by handing a list of grammar strings, together with the shared
 * kit manager that resolves the ids, to the common Compatibility parser. from reads that list from
 * a descriptor's property; fromGrammar takes it directly.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;

import java.util.List;

/**
 * Kit compatibility of descriptors (their "kitCompatibility" property) or of a grammar of kit ids,
 * resolved with the current kit manager. See {@link Compatibility} for the grammar.
 */
public class KitCompatibility {

	private static final String PROPERTY = "kitCompatibility"; //$NON-NLS-1$

	private KitCompatibility() {
	}

	public static ICompatibilityQuery<IKitDescriptor> from(IDescriptor desc) {
		// The property's values are gathered into a list, which is the grammar input.
		return fromGrammar(desc.gatherListProperty(PROPERTY));
	}

	public static ICompatibilityQuery<IKitDescriptor> fromGrammar(List<String> grammar) {
		// Fetches Kit.manager() on each call, so the first query creates the kit manager.
		return Compatibility.fromGrammar(Kit.manager(), grammar);
	}

}
