/*
 * Null-tolerant string helpers for joining, splitting, indenting and capitalising text. Each
 * method is stateless and works on its arguments alone. Only indent is used by other code shown
 * here: StatusUtils calls it to nest status lines.
 */
package com.pelnelio.ide.internal.api.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Small string helpers.
 */
public class TextUtils {

	private TextUtils() {
	}

	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Joins the string forms of the items with the separator; null items give "null".
	 */
	public static String catenateStrings(Object[] items, String separator) {
		// A null array gives the empty string, the same as a null collection.
		if (items == null) {
			return ""; //$NON-NLS-1$
		}
		return catenateStrings(Arrays.asList(items), separator);
	}

	/**
	 * Joins the string forms of the items with the separator, in iteration order.
	 */
	public static String catenateStrings(Collection<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		if (items == null) {
			return ""; //$NON-NLS-1$
		}
		boolean first = true;
		for (Object item : items) {
			// The separator goes only between items, so one item gives just that item and none
			// gives "".
			if (!first) {
				sb.append(separator);
			}
			sb.append(String.valueOf(item));
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Prefixes every line of the text with the indent string repeated <code>level</code> times.
	 */
	public static String indent(String text, int level, String indent) {
		StringBuilder prefix = new StringBuilder();
		for (int i = 0; i < level; i++) {
			prefix.append(indent);
		}
		StringBuilder sb = new StringBuilder();
		// The limit -1 keeps trailing empty lines, so a final line break survives the split and
		// rejoin.
		String[] lines = text.split("\n", -1); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			// Empty lines get no prefix: indent("a\n\nb", 1, "\t") gives "\ta\n\n\tb".
			if (lines[i].length() > 0) {
				sb.append(prefix);
			}
			sb.append(lines[i]);
		}
		return sb.toString();
	}

	/**
	 * Splits the string at every occurrence of the character. Empty pieces are kept, so "a;;b" gives
	 * "a", "", "b".
	 */
	public static String[] splitByCharacter(String string, char ch) {
		List<String> pieces = new ArrayList<String>();
		int start = 0;
		int idx;
		while ((idx = string.indexOf(ch, start)) >= 0) {
			pieces.add(string.substring(start, idx));
			start = idx + 1;
		}
		// The text after the last separator is always added, so "a;" gives "a", "" and an empty
		// string gives one empty piece.
		pieces.add(string.substring(start));
		return pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * Upper-cases the first character of every word; the other characters are kept as given.
	 */
	public static String titleCase(String string) {
		StringBuilder sb = new StringBuilder(string.length());
		boolean startOfWord = true;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Any whitespace starts a new word, so "hello  world" becomes "Hello  World" with the
			// spaces kept.
			if (Character.isWhitespace(c)) {
				startOfWord = true;
				sb.append(c);
			} else if (startOfWord) {
				sb.append(Character.toTitleCase(c));
				startOfWord = false;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
