/*
 * SAX handler, used by XMLLoadContent, that changes one mapping: an element named property is
 * always bound to the descriptor properties feature, whatever object contains it. All other names
 * use the default lookup, and the remaining overrides only delegate to the superclass.
 */
package com.pelnelio.studio.internal.api.cms.core.handedited.model;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;

public class ContentXMLHandler extends SAXXMLHandler {

  public ContentXMLHandler(XMLResource xmiResource, XMLHelper helper, Map<?, ?> options) {
    // The options map is cast unchecked to the map type the superclass requires.
    super(xmiResource, helper, (Map<Object, Object>)options);
  }

  protected EObject createObjectFromFeatureType( EObject peekObject, EStructuralFeature feature ) {
    return super.createObjectFromFeatureType( peekObject, feature );
  }

  public void characters( char[] ch, int start, int length ) {
    super.characters( ch, start, length );
  }

  // "property" elements map to the descriptor's properties feature
  protected org.eclipse.emf.ecore.EStructuralFeature getFeature( org.eclipse.emf.ecore.EObject object, String prefix,
      String name, boolean isElement )
  {
    Object o = null;
    // Only elements match, so an attribute named property still goes through the default lookup.
    if ( isElement && "property".equals(name) ) {
      o = IDEModelPackage.eINSTANCE.getMDescriptor_Properties();
    }
    if (o == null) {
      o = super.getFeature( object, prefix, name, isElement );
    }
    
    return (org.eclipse.emf.ecore.EStructuralFeature)o;
  }
  
  @Override
  protected String getXSIType() {
    return super.getXSIType();
  }

}
