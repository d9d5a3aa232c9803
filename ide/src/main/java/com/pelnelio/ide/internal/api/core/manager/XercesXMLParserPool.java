/*
 * Overrides only parser creation in EMF's pool. Pooling and reuse stay in the superclass, which
 * calls makeParser when it needs a new parser for a given set of features and properties.
 */
package com.pelnelio.ide.internal.api.core.manager;

import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * EMF parser pool (option "USE_PARSER_POOL") whose parsers always come from the Xerces based parser
 * built into the Java runtime, whatever other SAX implementation the bundles make visible.
 */
public class XercesXMLParserPool extends XMLParserPoolImpl {

	/**
	 * @param useDefaultHandlerPool
	 *            if true, the EMF default handlers are pooled too
	 */
	public XercesXMLParserPool(boolean useDefaultHandlerPool) {
		super(useDefaultHandlerPool);
	}

	@Override
	protected SAXParser makeParser(Map<String, Boolean> features, Map<String, ?> properties) throws ParserConfigurationException, SAXException {
		// newDefaultInstance skips the factory lookup through system properties and service files,
		// and always returns the platform's built-in implementation.
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		factory.setValidating(false);
		// These factory settings apply only to parsers created afterwards, so they must come
		// before newSAXParser.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// A null map means nothing extra to set. An unrecognized or unsupported name makes
		// setFeature or setProperty throw a SAXException, which leaves the method.
		if (features != null) {
			for (Map.Entry<String, Boolean> feature : features.entrySet()) {
				reader.setFeature(feature.getKey(), feature.getValue());
			}
		}
		if (properties != null) {
			for (Map.Entry<String, ?> property : properties.entrySet()) {
				reader.setProperty(property.getKey(), property.getValue());
			}
		}
		return parser;
	}

}
