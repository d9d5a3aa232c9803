/*
 * Parses integers given either in decimal or as 0x-prefixed hexadecimal.
 */
package com.ember.workbench.util;

/**
 * Small helpers around the Java language classes.
 */
public class LangUtilities {

	private LangUtilities() {
	}

	/**
	 * Parses a decimal number, or a hexadecimal one written with a "0x" prefix. Surrounding blanks
	 * are ignored.
	 *
	 * @throws NumberFormatException
	 *             if the text is no such number
	 */
	public static int parseInt(String s) {
		// A null argument throws NullPointerException here.
		String text = s.trim();
		if (text.startsWith("0x") || text.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			// For example, "0x1F" parses "1F" in base 16, giving 31. "0xFFFFFFFF" overflows int
			// and throws NumberFormatException, and "-0x1F" falls through to the decimal parse and
			// fails there.
			return Integer.parseInt(text.substring(2), 16);
		}
		return Integer.parseInt(text);
	}
}
