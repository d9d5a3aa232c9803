/*
 * EMF model class for a category; it only reports its own EClass, so every feature access is
 * served by MDescriptorImpl.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.MCategory;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>MCategory</b></em>'. It adds no features to the
 * IDE model's descriptor.
 */
public class MCategoryImpl extends MDescriptorImpl implements MCategory {

	protected MCategoryImpl() {
		super();
	}

	/**
	 * Returning MCATEGORY makes reflective callers see the category's EClass rather than the
	 * descriptor's.
	 */
	@Override
	protected EClass eStaticClass() {
		return CMSModelPackage.Literals.MCATEGORY;
	}

} // MCategoryImpl
