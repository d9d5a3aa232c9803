/*
 * Base type for the HTML tree: each node appends its markup to a shared builder and gives its
 * visible text. The static escape helper is used for text and titles.
 */
package com.pelnelio.ide.internal.api.core.html;

/**
 * A piece of an {@link HtmlDocument}.
 */
public abstract class HtmlNode {

	/**
	 * Appends the markup of this node.
	 */
	public abstract void format(StringBuilder sb);

	/**
	 * Returns the text a reader sees, without markup.
	 */
	public abstract String getText();

	/**
	 * Escapes the characters that have a meaning in HTML.
	 */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each character is handled once, so an '&' produced here is not escaped again: "a<b"
			// gives "a&lt;b", and "&lt;" gives "&amp;lt;".
			switch (c) {
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
