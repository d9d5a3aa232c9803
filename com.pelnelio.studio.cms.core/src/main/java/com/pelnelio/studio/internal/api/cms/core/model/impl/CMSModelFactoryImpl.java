/*
 * Creates the objects of the CMS content model and converts its single data type to and from text.
 * `create` reads the classifier ID of the requested class and hands off to one constructor-style
 * method per class. `createFromString` and `convertToString` do the same for the `ContentType`
 * data type. The static `init` prefers the factory already held in the global EMF package registry
 * and only builds a new, unregistered one when none is there or the lookup fails.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.studio.internal.api.cms.core.model.CMSModelFactory;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot;
import com.pelnelio.studio.internal.api.cms.core.model.MCategories;
import com.pelnelio.studio.internal.api.cms.core.model.MCategory;
import com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItems;
import com.pelnelio.studio.internal.api.cms.core.model.MContentProject;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class CMSModelFactoryImpl extends EFactoryImpl implements CMSModelFactory 
{
	/**
	 * Looks up the factory registered under the package's namespace URI. Any exception during that
	 * lookup is logged through the Ecore plugin and not rethrown, so callers always receive a
	 * factory, possibly a fresh one not tied to the registered package.
	 */
	public static CMSModelFactory init() 
	{
		try
		{
			CMSModelFactory theCMSModelFactory = (CMSModelFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.pelnelio.com/sls/CMSContent.ecore"); 
			if (theCMSModelFactory != null) 
			{
				return theCMSModelFactory;
			}
		}
		catch (Exception exception) 
		{
			EcorePlugin.INSTANCE.log(exception);
		}
	    
		return new CMSModelFactoryImpl();
	}

	public CMSModelFactoryImpl() 
	{
		super();
	}

	/**
	 * The `switch` keys are classifier IDs defined on `CMSModelPackage`, so a class from another
	 * package whose ID happens to match would be routed here too. `ContentType` is a data type,
	 * not a class, so it falls to the `IllegalArgumentException` branch like any unknown class.
	 */
	@Override
	public EObject create(EClass eClass) 
	{
		switch (eClass.getClassifierID()) 
		{
			case CMSModelPackage.DOCUMENT_ROOT: return createDocumentRoot();
			case CMSModelPackage.MCONTENT_ITEM: return createMContentItem();
			case CMSModelPackage.MCONTENT_PROJECT: return createMContentProject();
			case CMSModelPackage.MCONTENT_COMMIT_DATA: return createMContentCommitData();
			case CMSModelPackage.MCONTENT_ITEMS: return createMContentItems();
			case CMSModelPackage.MCATEGORY: return createMCategory();
			case CMSModelPackage.MCATEGORIES: return createMCategories();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Only the `CONTENT_TYPE` data type is handled. Any other data type is rejected rather than
	 * parsed.
	 */
	@Override
	public Object createFromString(EDataType eDataType, String initialValue) 
	{
		switch (eDataType.getClassifierID()) 
		{
			case CMSModelPackage.CONTENT_TYPE:
				return createContentTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) 
	{
		switch (eDataType.getClassifierID()) 
		{
			case CMSModelPackage.CONTENT_TYPE:
				return convertContentTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public DocumentRoot createDocumentRoot() 
	{
		DocumentRootImpl documentRoot = new DocumentRootImpl();
		return documentRoot;
	}

	@Override
	public MContentItem createMContentItem() 
	{
		MContentItemImpl mContentItem = new MContentItemImpl();
		return mContentItem;
	}

	@Override
	public MContentProject createMContentProject() 
	{
		MContentProjectImpl mContentProject = new MContentProjectImpl();
		return mContentProject;
	}

	@Override
	public MContentCommitData createMContentCommitData() 
	{
		MContentCommitDataImpl mContentCommitData = new MContentCommitDataImpl();
		return mContentCommitData;
	}

	@Override
	public MContentItems createMContentItems() 
	{
		MContentItemsImpl mContentItems = new MContentItemsImpl();
		return mContentItems;
	}

	@Override
	public MCategory createMCategory() 
	{
		MCategoryImpl mCategory = new MCategoryImpl();
		return mCategory;
	}

	@Override
	public MCategories createMCategories() 
	{
		MCategoriesImpl mCategories = new MCategoriesImpl();
		return mCategories;
	}

	/**
	 * `ContentType.get` returns null for text it does not recognise. That null is turned into an
	 * `IllegalArgumentException` naming both the bad value and the data type, so an invalid value
	 * in loaded content fails loudly instead of leaving the attribute null.
	 */
	public ContentType createContentTypeFromString(EDataType eDataType, String initialValue) 
	{
		ContentType result = ContentType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * A null value maps to null instead of throwing, so an unset `contentType` attribute can still
	 * be converted.
	 */
	public String convertContentTypeToString(EDataType eDataType, Object instanceValue) 
	{
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * The cast assumes this factory was attached to a `CMSModelPackage`; if no package has been
	 * set, this returns null.
	 */
	@Override
	public CMSModelPackage getCMSModelPackage() 
	{
		return (CMSModelPackage)getEPackage();
	}

	/**
	 * Ignores the package this factory instance is attached to and returns the static package
	 * singleton instead.
	 */
	@Deprecated
	public static CMSModelPackage getPackage() 
	{
		return CMSModelPackage.eINSTANCE;
	}
}
