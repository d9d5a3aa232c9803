package com.pelnelio.studio.internal.useraccounts.core.registry;

/**
 * Property keys for {@link IUserAccountDescriptor}
 * 
 *
 */
public class UserAccountProperties {

	/**
	 * Scope for all properties related to a user account descriptor	
	 */
	public static final String PROPERTY_SCOPE = "userAccounts";
	
	/**
	 * Username in the user account descriptor
	 */
	public static final String USERNAME = "username";
	
	/**
	 * Password in the user account descriptor
	 */
	public static final String PASSWORD = "password";	

	/**
	 * The id of the account at its source  
	 */
	public static final String ACCOUNT_ID = "accountId";
	
	/**
	 * Determines if an account descriptor can be edited, key is {@value #EDITABLE} in 
	 * the user accounts registry config
	 */
	public static final String EDITABLE = "editable";
	
	/**
	 * True if the account is the preferred default account
	 */
	public static final String DEFAULT = "default";
	
	/**
	 * The URL of the icon resource for this account
	 */
	public static final String ICON_URL = "iconUrl";
	
	/**
	 * The key of the icon resource for this account
	 */
	public static final String ICON_KEY = "iconKey";
	
}
