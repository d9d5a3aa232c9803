package com.pelnelio.studio.internal.installer.model.util;

import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLInfoImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLMapImpl;

public class PackageModelResourceFactoryImpl extends ResourceFactoryImpl {
    static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Creates an instance of the resource.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Resource createResource(URI uri) {
        XMLResource result = new PackageModelResourceImpl(uri);
        result.getDefaultSaveOptions().put(XMLResource.OPTION_ENCODING, DEFAULT_ENCODING);
        result.getDefaultSaveOptions().put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, Boolean.FALSE);

        // Map model classes and features to XML element names
        XMLResource.XMLMap xmlMap = new XMLMapImpl();

        XMLResource.XMLInfo catalogInfo = new XMLInfoImpl();
        catalogInfo.setName("catalog");
        xmlMap.add(PackageModelPackage.eINSTANCE.getMCatalog(), catalogInfo);

        XMLResource.XMLInfo packageInfo = new XMLInfoImpl();
        packageInfo.setName("package");
        xmlMap.add(PackageModelPackage.eINSTANCE.getMPackage(), packageInfo);

        XMLResource.XMLInfo productInfo = new XMLInfoImpl();
        productInfo.setName("product");
        xmlMap.add(PackageModelPackage.eINSTANCE.getMProduct(), productInfo);

        XMLResource.XMLInfo includedPackageInfo = new XMLInfoImpl();
        includedPackageInfo.setName("includedPackage");
        xmlMap.add(PackageModelPackage.eINSTANCE.getMPackage_IncludedPackages(), includedPackageInfo);

        XMLResource.XMLInfo replacePackageInfo = new XMLInfoImpl();
        replacePackageInfo.setName("replaces");
        xmlMap.add(PackageModelPackage.eINSTANCE.getMPackage_Replaces(), replacePackageInfo);

        result.getDefaultLoadOptions().put(XMLResource.OPTION_XML_MAP, xmlMap);
        result.getDefaultSaveOptions().put(XMLResource.OPTION_XML_MAP, xmlMap);

        return result;
    }
} //PackageModelResourceFactoryImpl
