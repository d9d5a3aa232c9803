/*
 * Loader that puts ContentXMLHandler into the standard XML load, passing it the resource, helper
 * and options held by the superclass.
 */
package com.pelnelio.studio.internal.api.cms.core.handedited.model;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XMLLoadContent extends XMLLoadImpl {

  public XMLLoadContent(XMLHelper helper) {
    super( helper );
  }

  protected DefaultHandler makeDefaultHandler() {
    return new ContentXMLHandler(resource, helper, options);
  }
  
}
