package com.pelnelio.studio.internal.api.cms.core.model.util;

import com.pelnelio.studio.internal.api.cms.core.handedited.model.ContentModelXMLHelper;
import com.pelnelio.studio.internal.api.cms.core.handedited.model.XMLLoadContent;
import com.pelnelio.studio.internal.api.cms.core.handedited.model.XMLSaveContent;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource</b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.api.cms.core.model.util.CMSModelResourceFactoryImpl
 * @generated
 */
public class CMSModelResourceImpl extends XMLResourceImpl  {
	/**
	 * Creates an instance of the resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param uri the URI of the new resource.
	 * @generated
	 */
	public CMSModelResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	protected XMLHelper createXMLHelper() {
		return new ContentModelXMLHelper(this);
	}

	@Override
	protected XMLLoad createXMLLoad() {
		return new XMLLoadContent(createXMLHelper());
	}

	@Override
	protected XMLSave createXMLSave() {
		return new XMLSaveContent(createXMLHelper());
	}

}
