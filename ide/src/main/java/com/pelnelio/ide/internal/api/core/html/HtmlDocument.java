/*
 * Builds a complete HTML page as a string from a title, style blocks and a body element that
 * callers fill through body(). format writes the head with a UTF-8 charset, the escaped title and
 * each style block, then lets the body element format itself and its children.
 */
package com.pelnelio.ide.internal.api.core.html;

import java.util.ArrayList;
import java.util.List;

/**
 * A small HTML document: a title, style sheets and a body, formatted to a string (e.g. for a
 * browser widget).
 */
public class HtmlDocument {

	private final String title;

	private final List<String> css = new ArrayList<String>();

	private final HtmlElement body = new HtmlElement("body"); //$NON-NLS-1$

	/**
	 * @param title
	 *            the document title, or null for none
	 */
	public HtmlDocument(String title) {
		this.title = title;
	}

	/**
	 * Adds style rules to the document's head.
	 */
	public void addCSS(String rules) {
		css.add(rules);
	}

	public HtmlElement body() {
		return body;
	}

	/**
	 * @return true if the body shows no text
	 */
	public boolean isEmptyText() {
		// The text comes from the body's nodes without markup, so a body holding only empty
		// elements or whitespace counts as empty.
		return body.getText().trim().isEmpty();
	}

	public String format() {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n"); //$NON-NLS-1$
		if (title != null) {
			sb.append("<title>").append(HtmlNode.escape(title)).append("</title>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (String rules : css) {
			// Each addCSS call gets its own style element; the rules are written unescaped.
			sb.append("<style type=\"text/css\">\n").append(rules).append("\n</style>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("</head>\n"); //$NON-NLS-1$
		body.format(sb);
		sb.append("</html>\n"); //$NON-NLS-1$
		return sb.toString();
	}
}
