/*
 * Chooses a default kit id and a default part id for a new project. Each method filters every
 * descriptor known to the kit or part manager by the given compatibility grammars. pickDefault
 * then prefers a candidate that is in the manager's default selection, and otherwise falls back to
 * the first candidate in the manager's order.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picks the default kit and part of a project from its kit and part compatibility.
 */
public class KitPartUtils {

	/**
	 * The kit standing for no kit is never a candidate. It is the result when no other kit fits.
	 */
	private static final String NONE_KIT_ID = "com.pelnelio.ide.kit.none"; //$NON-NLS-1$

	private KitPartUtils() {
	}

	/**
	 * @param kitCompatibility
	 *            the project's kit grammar, or null
	 * @param partCompatibility
	 *            the project's part grammar, or null for any part
	 * @return the kit of the default kit selection if it fits both grammars, else the first known
	 *         kit that fits, else the kit "none"
	 */
	public static String getDefaultKitForCompatibility(String kitCompatibility, String partCompatibility) {
		ICompatibilityQuery<IKitDescriptor> kitQuery = KitCompatibility.fromGrammar(Collections.singletonList(kitCompatibility));
		ICompatibilityQuery<IPartDescriptor> partQuery = PartCompatibility.fromGrammarString(partCompatibility);
		List<IKitDescriptor> kits = new ArrayList<IKitDescriptor>();
		for (IKitDescriptor kit : Kit.manager().getAllDescriptors()) {
			// A kit qualifies when the kit grammar accepts it. Unless the part grammar is empty,
			// the part compatibility of that kit must also match the part grammar.
			if (!NONE_KIT_ID.equals(kit.getId()) && kitQuery.isCompatibleWith(kit)
					&& (TextUtils.isEmpty(partCompatibility) || PartCompatibility.from(kit).isCompatibleWith(partQuery))) {
				kits.add(kit);
			}
		}
		IKitDescriptor kit = pickDefault(kits, Arrays.asList(Kit.manager().getDefaultSelection()));
		return kit != null ? kit.getId() : NONE_KIT_ID;
	}

	/**
	 * @param partCompatibility
	 *            the project's part grammar, or null for any part
	 * @param kitId
	 *            the project's kit, or null
	 * @return the part of the default part selection if the grammar and the kit accept it, else
	 *         the first known part they accept, or null
	 */
	public static String getDefaultPartIdForKitAndProject(String partCompatibility, String kitId) {
		ICompatibilityQuery<IPartDescriptor> partQuery = PartCompatibility.fromGrammarString(partCompatibility);
		IKitDescriptor kit = Kit.manager().findDescriptor(kitId);
		// Without a known kit the kit condition is dropped, so every part the grammar accepts
		// qualifies. An empty grammar together with no kit admits every part.
		ICompatibilityQuery<IPartDescriptor> kitPartQuery = kit != null ? PartCompatibility.<IPartDescriptor> from(kit) : null;
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>();
		for (IPartDescriptor part : Part.manager().getAllDescriptors()) {
			if ((TextUtils.isEmpty(partCompatibility) || partQuery.isCompatibleWith(part))
					&& (kitPartQuery == null || kitPartQuery.isCompatibleWith(part))) {
				parts.add(part);
			}
		}
		IPartDescriptor part = pickDefault(parts, Arrays.asList(Part.manager().getDefaultSelection()));
		return part != null ? part.getId() : null;
	}

	/**
	 * Candidate order wins over the order of the defaults. With candidates [A, B, C] and defaults
	 * [C, B], B is returned; with no default among them, A; with no candidates, null.
	 */
	private static <T> T pickDefault(List<T> candidates, List<T> defaults) {
		for (T candidate : candidates) {
			if (defaults.contains(candidate)) {
				return candidate;
			}
		}
		return candidates.isEmpty() ? null : candidates.get(0);
	}

}
