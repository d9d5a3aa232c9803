package com.pelnelio.studio.internal.api.cms.core.model.util;

import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.ElementHandlerImpl;

/**
 * <!-- begin-user-doc -->
 * Factory implementation class for Emf Resources.
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage
 * @generated
 */
public class CMSModelResourceFactoryImpl extends ResourceFactoryImpl {
	private static final Object DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Creates an instance of the resource factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CMSModelResourceFactoryImpl() {
		super();
	}

	/**
	 * Creates an instance of the CMSModel resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Resource createResource(URI uri) {
		XMLResource result = new CMSModelResourceImpl(uri);

		// set up the options
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(XMLResource.OPTION_ENCODING, DEFAULT_ENCODING);
		map.put("SAVE_TYPE_INFORMATION", Boolean.FALSE);
		map.put(XMLResource.OPTION_SCHEMA_LOCATION, Boolean.TRUE);
		map.put(XMLResource.OPTION_USE_DEPRECATED_METHODS, Boolean.TRUE);
		map.put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
		map.put(XMLResource.OPTION_LAX_FEATURE_PROCESSING, Boolean.TRUE);
		EPackageRegistryImpl registry = new EPackageRegistryImpl();// Build registry
		registry.put(null, CMSModelPackage.eINSTANCE);
		map.put("ELEMENT_HANDLER", new ElementHandlerImpl(false));

		result.getDefaultLoadOptions().putAll(map);
		result.getDefaultSaveOptions().putAll(map);

		// loading does not require a document root
		result.getDefaultLoadOptions().put("SUPPRESS_DOCUMENT_ROOT", Boolean.TRUE);

		return result;
	}

}
