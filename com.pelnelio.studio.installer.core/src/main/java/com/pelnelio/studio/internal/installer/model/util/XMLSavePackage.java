/*
 * Save step that only passes its constructor arguments to XMLSaveImpl, so the helper, options and
 * encoding behave as in the base class.
 */
package com.pelnelio.studio.internal.installer.model.util;

import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;

public class XMLSavePackage extends XMLSaveImpl {

    public XMLSavePackage(XMLHelper helper) {
        super(helper);
    }

    public XMLSavePackage(Map<?, ?> options, XMLHelper helper, String encoding) {
        super(options, helper, encoding);
    }
}
