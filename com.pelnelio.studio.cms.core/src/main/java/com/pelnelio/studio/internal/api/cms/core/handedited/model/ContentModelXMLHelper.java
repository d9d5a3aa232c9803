/*
 * XML helper for the content model that resolves names without a namespace against the CMS model
 * package and reads elements of the CMS and IDE packages unqualified. The resource constructor
 * runs init before it attaches the resource.
 */
package com.pelnelio.studio.internal.api.cms.core.handedited.model;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;

public class ContentModelXMLHelper extends XMLHelperImpl {

  public ContentModelXMLHelper() {
    init();
  }
  
  public ContentModelXMLHelper(XMLResource resource) {
    this();
    setResource(resource);
  }
 
  private void init() {
        EPackage.Registry registry = new EPackageRegistryImpl();
        // Registering under a null key lets documents with no namespace find their types in the
        // CMS model.
        registry.put(null, CMSModelPackage.eINSTANCE);
        BasicExtendedMetaData xMetaData = new BasicExtendedMetaData(registry);
    xMetaData.setQualified(CMSModelPackage.eINSTANCE, false);
    xMetaData.setQualified(IDEModelPackage.eINSTANCE, false);
    setExtendedMetaData(xMetaData);
  }

}
