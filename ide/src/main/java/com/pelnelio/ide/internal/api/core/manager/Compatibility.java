/*
 * Parses grammar strings once, in the constructor, into an ALL flag, a list of literal id terms
 * and a list of compiled patterns, and answers queries from these. acceptsId checks an id against
 * the terms downward (term is the id or above it) and against the patterns. isIdCompatible adds
 * the upward case for ids given as strings. Query-to-query checks test each side's ids against the
 * other, then fall back to enumerating a registry's descriptors when the other query has patterns.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Compatibility grammar of descriptors, as carried by properties like "partCompatibility" or
 * "kitCompatibility". A grammar is a list of terms separated by white space (a list property gives
 * the terms of all its entries):
 * <ul>
 * <li><code>ALL</code> accepts every id;</li>
 * <li><code>~regex</code> accepts the ids the regular expression matches as a whole, e.g.
 * <code>~.*efr32bg1b232f256gm48|.*bgm.*</code>;</li>
 * <li>any other term is an id. Ids are hierarchical: a term accepts its id and the ids below it,
 * those that continue it after a '.' or ':' (a group id covers its groups and parts, an unversioned
 * id its versions).</li>
 * </ul>
 * A descriptor is compatible when the grammar accepts its id. An id given as a string is also
 * compatible when a term lies below it, e.g. a group id with a grammar naming one of its parts. An
 * empty grammar gives a null query, which accepts nothing.
 * 
 * @param <T>
 *            the kind of descriptors the query is meant for
 */
public class Compatibility<T> implements ICompatibilityQuery<T> {

	private static final String ALL = "ALL"; //$NON-NLS-1$

	private static final String PATTERN_PREFIX = "~"; //$NON-NLS-1$

	private final List<String> ids = new ArrayList<String>();

	private final List<Pattern> patterns = new ArrayList<Pattern>();

	/**
	 * Set by any ALL term; then every non-null id is accepted, and so is any non-null other
	 * Compatibility query.
	 */
	private boolean all;

	/**
	 * The registry that resolves ids and lists the candidates of patterns, or null.
	 */
	protected final IRegistry<? extends IDescriptor> registry;

	/**
	 * @param registry
	 *            the registry of the descriptors the grammar names, or null
	 * @param grammar
	 *            grammar strings, each holding one or more terms
	 */
	protected Compatibility(IRegistry<? extends IDescriptor> registry, List<String> grammar) {
		this.registry = registry;
		if (grammar == null) {
			return;
		}
		for (String entry : grammar) {
			if (entry == null) {
				continue;
			}
			// Trimming keeps leading spaces from producing an empty first term. For example, "ALL
			// ~a.* x" sets all, adds the pattern "a.*" and the id "x".
			for (String term : entry.trim().split("\\s+")) { //$NON-NLS-1$
				if (term.isEmpty()) {
					continue;
				}
				if (ALL.equals(term)) {
					all = true;
				} else if (term.startsWith(PATTERN_PREFIX)) {
					// An invalid regular expression throws PatternSyntaxException out of the
					// constructor.
					patterns.add(Pattern.compile(term.substring(PATTERN_PREFIX.length())));
				} else {
					ids.add(term);
				}
			}
		}
	}

	public static <T extends IDescriptor> ICompatibilityQuery<T> fromGrammarString(IRegistry<T> registry, String grammar) {
		// A null grammar string becomes a list holding null, which is skipped, giving a null
		// query.
		return new Compatibility<T>(registry, Collections.singletonList(grammar));
	}

	public static <T extends IDescriptor> ICompatibilityQuery<T> fromGrammar(IRegistry<T> registry, List<String> grammar) {
		return new Compatibility<T>(registry, grammar);
	}

	/**
	 * @return the query of the grammar held by a property of the descriptor (a string or a list);
	 *         ids are matched as they are, without a registry
	 */
	public static <T extends IDescriptor> ICompatibilityQuery<T> fromProperty(IDescriptor desc, String key) {
		// With no registry, the pattern fallback of isCompatibleWith(query) can only use the other
		// query's registry.
		return new Compatibility<T>(null, desc.gatherListProperty(key));
	}

	@Override
	public boolean isNull() {
		return !all && ids.isEmpty() && patterns.isEmpty();
	}

	@Override
	public boolean isCompatibleWith(IDescriptor desc) {
		return desc != null && acceptsId(desc.getId());
	}

	@Override
	public boolean isCompatibleWith(String ids) {
		if (ids == null) {
			return false;
		}
		// One compatible id among the space-separated ones is enough.
		for (String id : ids.trim().split("\\s+")) { //$NON-NLS-1$
			if (!id.isEmpty() && isIdCompatible(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if some id or descriptor is accepted by both queries: an id of the other query accepted
	 * by this one, or else a descriptor of the registries accepted by both.
	 */
	@Override
	public boolean isCompatibleWith(ICompatibilityQuery<?> query) {
		if (isNull() || query == null || query.isNull()) {
			return false;
		}
		// Queries of other implementations are never compatible with this one.
		if (!(query instanceof Compatibility<?>)) {
			return false;
		}
		Compatibility<?> other = (Compatibility<?>) query;
		if (all || other.all) {
			return true;
		}
		for (String id : other.ids) {
			if (isIdCompatible(id)) {
				return true;
			}
		}
		for (String id : ids) {
			if (other.isIdCompatible(id)) {
				return true;
			}
		}
		// Ids on either side have already been tested against both sides' terms and this side's
		// patterns. Only the other side's patterns remain, and they need concrete ids to test.
		if (other.patterns.isEmpty()) {
			return false;
		}
		// This query's registry is preferred; the other's is used only when this one has none.
		IRegistry<? extends IDescriptor> candidates = registry != null ? registry : other.registry;
		if (candidates == null) {
			return false;
		}
		// getAllDescriptors syncs that registry first, so this can trigger contribution reading
		// and detection.
		for (IDescriptor desc : candidates.getAllDescriptors()) {
			if (other.isCompatibleWith(desc) && isCompatibleWith(desc)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether a single id given as a string is compatible: the grammar accepts it, or a term
	 * of the grammar is below it. Subclasses may first resolve it to a descriptor.
	 */
	protected boolean isIdCompatible(String id) {
		if (acceptsId(id)) {
			return true;
		}
		// This is the upward case: for id "grp" and term "grp.part1", covers("grp", "grp.part1")
		// is true.
		for (String term : ids) {
			if (covers(id, term)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the grammar accepts the id: a term is the id or above it, or a pattern
	 *         matches it
	 */
	protected boolean acceptsId(String id) {
		if (id == null) {
			return false;
		}
		if (all) {
			return true;
		}
		for (String term : ids) {
			// For example, term "grp" accepts "grp", "grp.part1" and "grp:2", but not "grpx".
			if (covers(term, id)) {
				return true;
			}
		}
		for (Pattern pattern : patterns) {
			// matches() requires the whole id to match, not just a substring.
			if (pattern.matcher(id).matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the other id is the id or below it
	 */
	private static boolean covers(String id, String other) {
		// When other starts with id but is not equal to it, it is longer, so charAt(id.length())
		// is in range. For example, covers("a", "a.b") is true and covers("a", "ab") is false.
		return other.equals(id) || (other.startsWith(id) && (other.charAt(id.length()) == '.' || other.charAt(id.length()) == ':'));
	}

}
