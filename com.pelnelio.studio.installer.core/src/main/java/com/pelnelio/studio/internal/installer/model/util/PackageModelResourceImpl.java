/*
 * EMF XML resource for package catalogs whose load and save are handled by XMLLoadPackage and
 * XMLSavePackage. Each of these receives a new XML helper created by this resource.
 */
package com.pelnelio.studio.internal.installer.model.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * The <b>Resource</b> of package catalogs (<code>*.packages</code>): loads through {@link XMLLoadPackage} and saves
 * through {@link XMLSavePackage}.
 * 
 * @see com.pelnelio.studio.internal.installer.model.util.PackageModelResourceFactoryImpl
 */
public class PackageModelResourceImpl extends XMLResourceImpl {

	public PackageModelResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	protected XMLLoad createXMLLoad() {
		// Each call creates its own helper bound to this resource, so a load and a save never
		// share helper state.
		return new XMLLoadPackage(createXMLHelper());
	}

	@Override
	protected XMLSave createXMLSave() {
		return new XMLSavePackage(createXMLHelper());
	}
}
