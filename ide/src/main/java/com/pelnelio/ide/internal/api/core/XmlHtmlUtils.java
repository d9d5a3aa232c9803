/*
 * Normalises text read from XML so that it can be shown as a single line. Entities and character
 * references are decoded first, then whitespace is collapsed. The decoding makes one pass, so
 * "&amp;lt;" gives "&lt;" and not "<".
 */
package com.pelnelio.ide.internal.api.core;

/**
 * Helpers for text taken from XML or HTML.
 */
public class XmlHtmlUtils {

	private XmlHtmlUtils() {
	}

	/**
	 * Cleans up element text as written in an XML file: the predefined entities and numeric
	 * character references are decoded, runs of whitespace (line breaks, indentation) become one
	 * space, and the ends are trimmed. Null gives null.
	 */
	public static String cleanUpXMLText(String text) {
		if (text == null) {
			return null;
		}
		String decoded = decodeEntities(text);
		return decoded.replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String decodeEntities(String text) {
		// Text without '&' is returned unchanged, with no copying.
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			// A reference needs at least one character between '&' and the next ';'. "&;" and an
			// '&' with no later ';' are copied as written.
			if (semi > i + 1) {
				String entity = text.substring(i + 1, semi);
				String replacement = decodeEntity(entity);
				if (replacement != null) {
					sb.append(replacement);
					// The scan goes on after the ';', so decoded text is never decoded again.
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String decodeEntity(String entity) {
		switch (entity) {
		case "amp": //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		case "lt": //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		case "gt": //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		case "quot": //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		case "apos": //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		default:
			break;
		}
		try {
			if (entity.startsWith("#x") || entity.startsWith("#X")) { //$NON-NLS-1$ //$NON-NLS-2$
				// A parse error or a code point out of range throws an IllegalArgumentException,
				// which is caught below.
				return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			}
			if (entity.startsWith("#")) { //$NON-NLS-1$
				// "#65" gives "A"; "#-1" fails in Character.toChars and the reference is left
				// unchanged.
				return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			}
		} catch (IllegalArgumentException e) {
			// not a valid character reference: kept as written
		}
		return null;
	}
}
