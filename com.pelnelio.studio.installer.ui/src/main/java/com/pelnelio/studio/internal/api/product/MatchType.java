package com.pelnelio.studio.internal.api.product;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * Declaration order is the order of the groups in the match tree, parts before kits.
 */
enum MatchType {
	PART("MCUs", IPartDescriptor.class), KIT("Kits", IKitDescriptor.class);

	private String title;
	private Class<?> type;

	private MatchType(final String title, final Class<?> type) {
		this.title = title;
		this.type = type;
	}

	/**
	 * @return The type of objects within this group
	 */
	public Class<?> getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @param type Match element's type
	 * @return The match type corresponding to the specified element's type, null for the MatchType class itself
	 * @throws IllegalArgumentException When matched element's type is not covered by match types
	 */
	public static MatchType getMatchType(final Class<?> type) {
		for (final MatchType matchType : values()) {
			if (matchType.getType().isAssignableFrom(type)) {
				return matchType;
			}
		}
		// A group row's own class is MatchType, which gives null here, the parent of a top-level
		// group; any other unknown class is an error.
		if (!MatchType.class.equals(type)) {
			throw new IllegalArgumentException("No matches found of type " + type.getSimpleName());
		}
		return null;
	}
}
