/*
 * Text that is escaped on output; its visible text is the raw string, and null becomes empty.
 */
package com.pelnelio.ide.internal.api.core.html;

/**
 * Plain text; it is escaped when formatted.
 */
public class HtmlText extends HtmlNode {

	private final String text;

	public HtmlText(String text) {
		this.text = text != null ? text : ""; //$NON-NLS-1$
	}

	@Override
	public void format(StringBuilder sb) {
		sb.append(escape(text));
	}

	@Override
	public String getText() {
		return text;
	}
}
