/*
 * Load step that swaps in PackageXMLHandler as the SAX handler, so package files get its element
 * mapping, key rewriting and lenient error handling.
 */
package com.pelnelio.studio.internal.installer.model.util;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XMLLoadPackage extends XMLLoadImpl {
    public XMLLoadPackage(XMLHelper helper) {
        super(helper);
    }

    @Override
    protected DefaultHandler makeDefaultHandler() {
        return new PackageXMLHandler(resource, helper, options);
    }
}
