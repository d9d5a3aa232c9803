package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.IDescriptor;

import java.net.URI;

/**
 * Extension to generic Descriptor concept that is most applicable to
 * descriptors having UIs.
 */
public interface IDecoratedDescriptor extends IDescriptor {
	
	/**
	 * Return a summary of this descriptor.
	 */
	public String getSummary();

	/**
	 * Return an icon to decorated this guy.
	 */
	public URI getIconUri();
	
	/**
	 * Return a screenshot to use on details.
	 */
	public URI getScreenshotUri();

}
