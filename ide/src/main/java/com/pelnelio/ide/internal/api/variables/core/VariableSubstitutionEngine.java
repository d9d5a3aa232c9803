/*
 * Scans text for references made of the marker and the open bracket, and rebuilds the text in a
 * StringBuilder. The public substitute starts with an empty set of names being expanded. The
 * private substitute walks the text, findClose matches brackets with nesting, and resolve asks the
 * operator handler first, then the lookup. Recursion and the operator handler are settings to make
 * before substituting. resolve adds and removes names on the shared set, so a name cannot expand
 * inside its own value.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.HashSet;
import java.util.Set;

/**
 * Replaces variable references in text. A reference is <code>$</code> followed by the engine's
 * opening bracket, the name and the closing bracket: <code>${name}</code> for the default engine,
 * <code>$(name)</code> for an engine made with <code>'('</code>.
 * <ul>
 * <li>References inside a name are replaced first, e.g. <code>$(env:$(varName))</code>.</li>
 * <li>With an operator handler, a name <code>operator:argument</code> is first given to the
 * handler.</li>
 * <li>A reference whose name has no value is kept as written.</li>
 * <li>With recursion allowed, references in a substituted value are replaced too; a variable is
 * never expanded inside its own value.</li>
 * </ul>
 */
public class VariableSubstitutionEngine {

	private static final char MARKER = '$';

	private final char open;

	private final char close;

	/**
	 * False by default. When true, substituted values are scanned again for references.
	 */
	private boolean recursive;

	/**
	 * Null by default, so names of the form operator:argument go only to the lookup.
	 */
	private IOperatorHandler operatorHandler;

	public VariableSubstitutionEngine() {
		this('{');
	}

	/**
	 * @param open
	 *            the opening bracket: '{', '(', '[' or '&lt;'; the closing one is its counterpart
	 */
	public VariableSubstitutionEngine(char open) {
		this.open = open;
		switch (open) {
		case '{':
			close = '}';
			break;
		case '(':
			close = ')';
			break;
		case '[':
			close = ']';
			break;
		case '<':
			close = '>';
			break;
		// Any other character closes itself, e.g. '|' gives references of the form $|name|.
		default:
			close = open;
		}
	}

	public void allowRecursion(boolean allow) {
		this.recursive = allow;
	}

	public void setOperatorHandler(IOperatorHandler handler) {
		this.operatorHandler = handler;
	}

	/**
	 * Returns the text with its references replaced by the values from the lookup.
	 */
	public String substitute(String text, IVariableLookup lookup) {
		if (text == null) {
			return null;
		}
		return substitute(text, lookup, new HashSet<String>());
	}

	private String substitute(String text, IVariableLookup lookup, Set<String> expanding) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			if (isReferenceStart(text, i)) {
				// The search for the close starts after the marker and bracket. E.g. in a${x}b the
				// reference starts at 1, the name at 3, and end is 4.
				int end = findClose(text, i + 2);
				if (end < 0) {
					// unterminated: kept as written
					sb.append(text, i, text.length());
					break;
				}
				// References inside the name resolve first, with the same set. E.g. with '(' and
				// v=HOME, $(env:$(v)) asks the handler for env:HOME.
				String name = substitute(text.substring(i + 2, end), lookup, expanding);
				String value = resolve(name, lookup, expanding);
				if (value != null) {
					sb.append(value);
				} else {
					// The kept text uses the name after its inner substitution. E.g. ${a${b}} with
					// b=c and no variable ac comes out as ${ac}.
					sb.append(MARKER).append(open).append(name).append(close);
				}
				// Scanning resumes just after the closing bracket.
				i = end + 1;
			} else {
				sb.append(text.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}

	private boolean isReferenceStart(String text, int i) {
		// True only when a marker is followed directly by the open bracket. A marker at the end of
		// the text, or before any other character, is plain text.
		return text.charAt(i) == MARKER && i + 1 < text.length() && text.charAt(i + 1) == open;
	}

	/**
	 * Returns the index of the bracket closing the reference whose name starts at <code>start</code>,
	 * or -1.
	 */
	private int findClose(String text, int start) {
		int depth = 1;
		int j = start;
		while (j < text.length()) {
			// A nested reference start counts one level deeper. Skipping both characters keeps its
			// bracket from being tested as a close.
			if (isReferenceStart(text, j)) {
				depth++;
				j += 2;
				continue;
			}
			// Every close character lowers the depth, and only the one that reaches zero ends the
			// reference. E.g. in ${a${b}c}, the first } closes the inner level.
			if (text.charAt(j) == close && --depth == 0) {
				return j;
			}
			j++;
		}
		// -1 when the text runs out before the depth returns to zero.
		return -1;
	}

	private String resolve(String name, IVariableLookup lookup, Set<String> expanding) {
		// A name already being expanded resolves to nothing. E.g. with recursion and a=${a}, the
		// inner ${a} is kept and the result is ${a}.
		if (expanding.contains(name)) {
			return null;
		}
		Object value = null;
		int colon = name.indexOf(':');
		// colon > 0 requires text before the first ':', so a name such as :x goes only to the
		// lookup.
		if (operatorHandler != null && colon > 0) {
			value = operatorHandler.evaluate(name.substring(0, colon), name.substring(colon + 1), lookup);
		}
		// The lookup also gets the full name when the handler gives null, colon included.
		if (value == null) {
			value = lookup.getValue(name);
		}
		if (value == null) {
			return null;
		}
		String string = value.toString();
		// Only the current name joins the set, and it is removed afterwards. Sibling references
		// such as ${a}${a} therefore both expand.
		if (recursive) {
			expanding.add(name);
			string = substitute(string, lookup, expanding);
			expanding.remove(name);
		}
		return string;
	}
}
