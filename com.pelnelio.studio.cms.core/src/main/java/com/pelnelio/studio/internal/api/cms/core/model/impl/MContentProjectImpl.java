/*
 * Model object for a content project that adds no features to the content item it extends. It only
 * reports its own EClass, so EMF reflection and serialization treat it as a type distinct from a
 * plain content item.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.MContentProject;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>MContentProject</b></em>': a content item with no
 * features of its own.
 */
public class MContentProjectImpl extends MContentItemImpl implements MContentProject {

	protected MContentProjectImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CMSModelPackage.Literals.MCONTENT_PROJECT;
	}

} // MContentProjectImpl
