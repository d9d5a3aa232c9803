/*
 * A paragraph element whose single child is its text, escaped when formatted.
 */
package com.pelnelio.ide.internal.api.core.html;

/**
 * A <code>p</code> element holding text.
 */
public class HtmlParagraph extends HtmlElement {

	public HtmlParagraph(String text) {
		super("p"); //$NON-NLS-1$
		add(new HtmlText(text));
	}
}
