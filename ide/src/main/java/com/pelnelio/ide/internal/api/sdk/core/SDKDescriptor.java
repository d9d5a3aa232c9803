/*
 * Descriptor class the SDK manager instantiates for each sdk.xml, built either empty or from an
 * MDescriptor; all it adds to BaseDescriptor is PROPERTY_SCOPE as the default property scope.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * An SDK read from the metadata file in its folder.
 */
public class SDKDescriptor extends BaseDescriptor implements ISDK {

	/**
	 * Default scope of the properties of SDKs.
	 */
	public static final String PROPERTY_SCOPE = "com.pelnelio.ide.sdk"; //$NON-NLS-1$

	public SDKDescriptor() {
		super();
	}

	public SDKDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return PROPERTY_SCOPE;
	}

}
