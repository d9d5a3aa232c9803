/*
 * Markup inserted without escaping; a null value becomes empty.
 */
package com.pelnelio.ide.internal.api.core.html;

/**
 * Markup inserted as given.
 */
public class HtmlRawData extends HtmlNode {

	private final String data;

	public HtmlRawData(String data) {
		this.data = data != null ? data : ""; //$NON-NLS-1$
	}

	@Override
	public void format(StringBuilder sb) {
		sb.append(data);
	}

	/**
	 * Returns the data without its tags.
	 */
	@Override
	public String getText() {
		// Tags are removed but entities are left as written, so "<b>x&amp;y</b>" gives "x&amp;y".
		return data.replaceAll("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
