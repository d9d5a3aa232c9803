/*
 * Writes content-model XML like the standard saver, but never writes type attributes.
 */
package com.pelnelio.studio.internal.api.cms.core.handedited.model;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMLSaveImpl;

public class XMLSaveContent extends XMLSaveImpl {

  public XMLSaveContent(Map<?, ?> options, XMLHelper helper, String encoding) {
    super((Map<Object, Object>)options, helper, encoding);
  }
  
  public XMLSaveContent(XMLHelper helper) {
    super(helper);
  }

  /**
   * Leaving this empty drops the type attribute from every saved element.
   */
  protected void saveTypeAttribute(EClass eClass) {
    // Don't save type information.
  }

}
