/*
 * A tagged element that holds an ordered list of child nodes. The element formats itself by
 * writing its tag around its children's markup, and its text is its children's text joined.
 */
package com.pelnelio.ide.internal.api.core.html;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with a tag and child nodes, e.g. <code>body</code>.
 */
public class HtmlElement extends HtmlNode {

	private final String tag;

	private final List<HtmlNode> children = new ArrayList<HtmlNode>();

	public HtmlElement(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Returns the live list of child nodes.
	 */
	public List<HtmlNode> children() {
		return children;
	}

	/**
	 * Appends a child node.
	 *
	 * @return this element
	 */
	public HtmlElement add(HtmlNode child) {
		children.add(child);
		return this;
	}

	@Override
	public void format(StringBuilder sb) {
		// Tags are written without attributes.
		sb.append('<').append(tag).append('>');
		for (HtmlNode child : children) {
			child.format(sb);
		}
		// Each closing tag ends a line, which keeps the output readable.
		sb.append("</").append(tag).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (HtmlNode child : children) {
			// Child texts are joined with no separator, so two paragraphs "a" and "b" give "ab".
			sb.append(child.getText());
		}
		return sb.toString();
	}
}
