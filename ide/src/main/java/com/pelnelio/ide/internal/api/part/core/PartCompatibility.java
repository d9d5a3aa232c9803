/*
 * Decides part compatibility over the tree of part groups. For parts and groups, isCompatibleWith
 * walks from the descriptor up through its parents, testing each id against the grammar, and a
 * group also searches its subtree for an accepted part or subgroup. isIdCompatible first resolves
 * a bare id to a known part or group, so the tree rules apply to it too; other descriptors and
 * unknown ids keep the base Compatibility behaviour.
 */
package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.Collections;
import java.util.List;

/**
 * Part compatibility of descriptors (their "partCompatibility" property) or of a grammar of part
 * and part group ids. A part is accepted when the grammar names it or one of its groups; a group
 * when the grammar names it, one of its parent groups, or accepts one of the parts below it.
 * 
 * @param <T>
 *            the kind of descriptors the query is meant for
 */
public class PartCompatibility<T> extends Compatibility<T> {

	private static final String PROPERTY = "partCompatibility"; //$NON-NLS-1$

	/**
	 * The registry is what isIdCompatible resolves ids against; it may be null.
	 */
	protected PartCompatibility(IRegistry<? extends IDescriptor> registry, List<String> grammar) {
		super(registry, grammar);
	}

	/**
	 * @return the part compatibility of the descriptor, resolved with the current part manager
	 */
	public static <T> PartCompatibility<T> from(IDescriptor desc) {
		// Resolves against the shared part manager, creating it on first use.
		return from(desc, Part.manager());
	}

	/**
	 * @return the part compatibility of the descriptor, resolved with the given part registry
	 */
	public static <T> PartCompatibility<T> from(IDescriptor desc, IRegistry<? extends IDescriptor> partRegistry) {
		return new PartCompatibility<T>(partRegistry, desc.gatherListProperty(PROPERTY));
	}

	public static ICompatibilityQuery<IPartDescriptor> fromGrammar(List<String> grammar) {
		return new PartCompatibility<IPartDescriptor>(Part.manager(), grammar);
	}

	public static ICompatibilityQuery<IPartDescriptor> fromGrammarString(String grammar) {
		// The whole string becomes one grammar entry.
		return new PartCompatibility<IPartDescriptor>(Part.manager(), Collections.singletonList(grammar));
	}

	@Override
	public boolean isCompatibleWith(IDescriptor desc) {
		// Descriptors outside the part tree, e.g. kits, get the base grammar behaviour.
		if (!(desc instanceof IPartOrGroupDescriptorBase<?>)) {
			return super.isCompatibleWith(desc);
		}
		// For part P in group G under root R, a grammar naming only "R" accepts P at the third
		// step; the walk ends at the top, where getParent is null.
		for (Object pog = desc; pog != null; pog = ((IPartOrGroupDescriptorBase<?>) pog).getParent()) {
			if (acceptsId(((IDescriptor) pog).getId())) {
				return true;
			}
		}
		// Only groups look downward; a part is never accepted because of its siblings.
		return desc instanceof IPartGroupDescriptor && acceptsPartBelow((IPartGroupDescriptor) desc);
	}

	/**
	 * Checks the group's own parts before going deeper, then each subgroup by id and recursively,
	 * returning on the first match.
	 */
	private boolean acceptsPartBelow(IPartGroupDescriptor group) {
		for (IPartDescriptor part : group.getParts()) {
			if (acceptsId(part.getId())) {
				return true;
			}
		}
		for (IPartGroupDescriptor child : group.getGroups()) {
			if (acceptsId(child.getId()) || acceptsPartBelow(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the id to a known part or group first, so that patterns see the parts of a group.
	 */
	@Override
	protected boolean isIdCompatible(String id) {
		IDescriptor desc = null;
		if (registry != null) {
			// Parts are found directly; group ids may not be.
			desc = registry.findDescriptor(id);
			if (desc == null && registry instanceof IPartManager) {
				// Searches groups only when the registry is a part manager; the first group with
				// an equal id is taken.
				for (IPartGroupDescriptor group : ((IPartManager) registry).getAllGroupDescriptors()) {
					if (id.equals(group.getId())) {
						desc = group;
						break;
					}
				}
			}
		}
		// A known id gets the tree rules above, and an unknown one the base check.
		return desc != null ? isCompatibleWith(desc) : super.isIdCompatible(id);
	}

}
