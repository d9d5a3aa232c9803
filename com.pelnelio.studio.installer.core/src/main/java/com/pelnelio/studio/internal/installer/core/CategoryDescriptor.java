/*
 * Wraps a category model as a decorated descriptor loaded from a given URI, narrowing the model
 * type and taking the page type straight from that model.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.ICategoryDescriptor;
import com.pelnelio.studio.internal.installer.model.MCategory;

import java.net.URI;

public class CategoryDescriptor extends DecoratedDescriptor implements ICategoryDescriptor {

	public CategoryDescriptor(URI loadURI, MCategory cat) {
		super(loadURI, cat);
	}

	@Override
	public MCategory getModel() {
		// The constructor hands the base an MCategory, which this cast relies on.
		return (MCategory)super.getModel();
	}
	
	@Override
	public EPageType getPageType() {
		return getModel().getPageType();
	}
}
