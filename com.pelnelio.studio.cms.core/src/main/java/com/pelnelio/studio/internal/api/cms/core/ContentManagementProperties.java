package com.pelnelio.studio.internal.api.cms.core;

/**
 * Various properties used for Content Management
 *
 */
public final class ContentManagementProperties {
	
	/**
	 * Constants holder that is never instantiated. ContentItemDescriptor uses PROPERTY_SCOPE as
	 * its default scope and compares EXTENDED_CONTENT_TYPE against CONTENT_TYPE_USERS_GUIDE in
	 * isUserGuide.
	 */
	private ContentManagementProperties() {
		
	}
	
	
	/** The property scope used for all content management properties.  Use this for
	 * property access through {@link IPropertyAccess}.
	 */
	public static final String PROPERTY_SCOPE = "contentManagement"; //$NON-NLS-1$

	/** The model extended content-type is an open-ended (non-enum) context in which to categorize 
	 * a content item.
	 */
	public static final String EXTENDED_CONTENT_TYPE = "extendedContentType"; //$NON-NLS-1$
	
	/** Extended content-type value for User's Guide. */
	public static final String CONTENT_TYPE_USERS_GUIDE = "contentTypeUsersGuide"; //$NON-NLS-1$
}
