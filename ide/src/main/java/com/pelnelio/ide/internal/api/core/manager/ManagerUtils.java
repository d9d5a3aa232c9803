/*
 * Holds static helpers for choosing descriptors. Its one helper scans a registry once and returns
 * the id of a default descriptor for a part.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Helpers for managers of descriptors.
 */
public class ManagerUtils {

	private static final String PART_COMPATIBILITY = "partCompatibility"; //$NON-NLS-1$

	private static final String PREFERRED = "preferred"; //$NON-NLS-1$

	private ManagerUtils() {
	}

	/**
	 * Picks the descriptor of the registry to use by default for a part: among the descriptors the
	 * grammar accepts and whose "partCompatibility" accepts the part, the first one whose
	 * "preferred" property is true, else the first one.
	 * 
	 * @param partId
	 *            the part, or null for any part
	 * @return the id of the descriptor, or null if none fits
	 */
	public static String getDefaultEntityIdWithPart(IRegistry<? extends IDescriptor> registry, String grammar, String partId) {
		ICompatibilityQuery<?> query = Compatibility.fromGrammarString(registry, grammar);
		String first = null;
		for (IDescriptor desc : registry.getAllDescriptors()) {
			// Skips descriptors the grammar rejects. When a part is given, it also skips those
			// whose partCompatibility property rejects the part; with a null part only the grammar
			// counts.
			if (!query.isCompatibleWith(desc)
					|| (partId != null && !Compatibility.fromProperty(desc, PART_COMPATIBILITY).isCompatibleWith(partId))) {
				continue;
			}
			// A preferred descriptor wins at once, even after earlier matches: with matches A,
			// then preferred B, the result is B.
			if (Boolean.TRUE.equals(desc.getProperty(PREFERRED))) {
				return desc.getId();
			}
			if (first == null) {
				first = desc.getId();
			}
		}
		// No match was preferred, so the first match is returned, or null when the registry is
		// empty or every descriptor was rejected.
		return first;
	}

}
