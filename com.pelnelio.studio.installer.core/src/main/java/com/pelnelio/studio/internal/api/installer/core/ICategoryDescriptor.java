package com.pelnelio.studio.internal.api.installer.core;

/**
 * A category whose getPageType returns null is not tied to any wizard page.
 */
public interface ICategoryDescriptor extends IDecoratedDescriptor {
	/**
	 * Get the preferred page type if that is also relevant.
	 * @return null if not applicable.
	 */
	public EPageType getPageType();
}
