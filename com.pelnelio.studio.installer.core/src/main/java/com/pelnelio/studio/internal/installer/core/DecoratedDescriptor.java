/*
 * Base for descriptors that remember the URI they were loaded from, pass it to the base class as
 * the base URI, and read summary, screenshot and icon values from named properties.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.api.installer.core.DecoratedProperties;
import com.pelnelio.studio.internal.api.installer.core.IDecoratedDescriptor;

import java.net.URI;

public class DecoratedDescriptor extends BaseDescriptor implements IDecoratedDescriptor {

	private URI uri;
	
	public URI getUri() {
		return uri;
	}

	public DecoratedDescriptor(URI uri, MDescriptor desc) {
		super(desc);
		this.uri = uri;
		// The same URI is kept in a field for getUri and also given to the base class as the base
		// URI.
		setBaseURI(uri);
	}

	protected String getDefaultPropertyScope() {
		return DecoratedProperties.PROPERTY_SCOPE;
	}
	
	@Override
	public String getSummary() {
		// Each getter casts the stored property, so a value of another type under that name throws
		// ClassCastException.
		return (String)getProperty("summary");//$NON-NLS-1$
	}

	@Override
	public URI getScreenshotUri() {
		return (URI)getProperty("screenshot");//$NON-NLS-1$
	}

	@Override
	public URI getIconUri() {
		return (URI)getProperty("icon");//$NON-NLS-1$
	}

}
