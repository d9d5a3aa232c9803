/*
 * SAX handler that reads package catalog XML into the model. getFeature maps the "package",
 * "category" and "property" elements to their containment features whatever namespace prefix they
 * carry, and otherwise uses the default lookup. setAttribValue rewrites the "key" attribute of
 * string-map entries to a property id found through the mapper. error turns unknown features and
 * classes into warnings, so newer file content does not stop the load. XMLLoadPackage creates one
 * of these handlers for each parse.
 */
package com.pelnelio.studio.internal.installer.model.util;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.DescriptorPropertyMapper;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl;
import com.pelnelio.studio.internal.api.installer.core.PackageProperties;
import com.pelnelio.studio.internal.installer.core.Activator;
import com.pelnelio.studio.internal.installer.model.MCatalog;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.FeatureNotFoundException;
import org.eclipse.emf.ecore.xmi.XMIException;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;

public class PackageXMLHandler extends SAXXMLHandler {
    private DescriptorPropertyMapper packagePropMapper;

    public PackageXMLHandler(XMLResource xmiResource, XMLHelper helper, Map<?, ?> options) {
        super(xmiResource, helper, options);
        // The mapper is built here, before parsing starts, because setAttribValue looks up every
        // map-entry key through it.
        packagePropMapper = new DescriptorPropertyMapper(PackageProperties.PROPERTY_SCOPE, "Package");
        packagePropMapper.setHandleIncludingGroups(true);
    }

    @Override
    protected EStructuralFeature getFeature(EObject object, String prefix, String name, boolean isElement) {
        EStructuralFeature result = null;
        // Map element names to model features regardless of prefix
        if (isElement && "package".equals(name)) {
            // A "package" or "category" element under anything other than an MCatalog leaves
            // result null and falls through to the default lookup below.
            if (object instanceof MCatalog) {
                result = PackageModelPackage.eINSTANCE.getMCatalog_Packages();
            }
        }
        else if (isElement && "category".equals(name)) {
            if (object instanceof MCatalog) {
                result = PackageModelPackage.eINSTANCE.getMCatalog_Categories();
            }
        }
        else if (isElement && "property".equals(name)) {
            // A "property" element is accepted under any MDescriptor, so packages and categories
            // both collect properties this way.
            if (object instanceof MDescriptor) {
                result = IDEModelPackage.eINSTANCE.getMDescriptor_Properties();
            }
        }

        // Fall back to the default lookup
        if (result == null)
            result = super.getFeature(object, prefix, name, isElement);

        return result;
    }

    @Override
    protected void setAttribValue(EObject object, String name, String value) {
        // Only the "key" attribute of string-map entries is translated. When the mapper finds no
        // property, a warning is logged and the raw key is stored unchanged.
        if (object instanceof StringToStringMapImpl && name.equals("key")) {
            IProperty prop = packagePropMapper.findProperty(value);
            if (prop != null) {
                value = prop.getId();
            }
            else {
                Activator.reporter.logWarning("unknown package property " + value + " in "
                        + getLocation() + ":" + getLineNumber());
            }
        }
        super.setAttribValue(object, name, value);
    }

    /**
     * Customize the error handler here.
     */
    @Override
    public void error(XMIException e) {
        // These two exception types are only logged and never passed to super, so parsing goes on
        // past the unknown element. Every other error keeps the default handling.
        if ((e instanceof FeatureNotFoundException)
                || (e instanceof org.eclipse.emf.ecore.xmi.ClassNotFoundException)) {
            Activator.reporter.logWarning("Unknown content in *.packages file -- please update Simplicity Studio", e);
        }
        else {
            super.error(e);
        }
    }
}
