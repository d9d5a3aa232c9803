/*
 * Static helpers that parse an XML metadata file into a DOM, pick out direct child elements by
 * name, and copy an element's attributes and property children into a descriptor's model.
 * Registries call readRoot, then getChildren, then fill for each element.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the XML metadata files of parts, kits and SDKs. Each descriptor is an element with the
 * attributes "id", "name", "label" and "description", and "property" children with the attributes
 * "key" and "value"; the keys are stored in the descriptor's model as they are written.
 */
public final class MetadataFiles {

	private MetadataFiles() {
	}

	/**
	 * @return the root element of the XML file at the URI
	 */
	public static Element readRoot(URI uri) throws Exception {
		// The stream is closed in finally whether parsing succeeds or throws. Any I/O or parse
		// error reaches the caller as an Exception.
		InputStream is = uri.toURL().openStream();
		try {
			// A new factory with default settings is made on each call.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		} finally {
			is.close();
		}
	}

	/**
	 * @return the child elements with that name
	 */
	public static List<Element> getChildren(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are checked, and the name must equal the full node name.
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * Sets the descriptor's fields and properties from the element.
	 */
	public static void fill(BaseDescriptor desc, Element element) {
		MDescriptor model = desc.getModel();
		// Missing attributes set null, through getAttribute below.
		model.setId(getAttribute(element, "id")); //$NON-NLS-1$
		model.setName(getAttribute(element, "name")); //$NON-NLS-1$
		model.setLabel(getAttribute(element, "label")); //$NON-NLS-1$
		model.setDescription(getAttribute(element, "description")); //$NON-NLS-1$
		for (Element property : getChildren(element, "property")) { //$NON-NLS-1$
			// A repeated key keeps its last value, because put replaces earlier ones. Values are
			// stored as strings.
			model.getProperties().put(property.getAttribute("key"), property.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return the attribute's value, or null if the element does not have it
	 */
	public static String getAttribute(Element element, String name) {
		// hasAttribute is checked first because DOM getAttribute does not return null for a
		// missing attribute.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

}
