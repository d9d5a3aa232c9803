package com.pelnelio.studio.internal.useraccounts.core.model;

/**
 * A type of user account that contains details for a specific type of 
 * account
 * 
 *
 */
public interface IAccountType {

	/**
	 * The account ID
	 * @return
	 */
	String getId();
	
	/**
	 * True if the account is hidden from the UI
	 * @return
	 */
	boolean isHidden();
	
	/**
	 * True if the account type can be edited
	 * @return
	 */
	boolean isEditable();
	
	/**
	 * User friendly label for the account
	 * @return
	 */
	String getLabel();
	
	/**
	 * A description of the account
	 * @return
	 */
	String getDescription();
	
	/**
	 * The path for the icon resource for this account
	 * @return
	 */
	String getIconURL();
	
	/**
	 * The key to the icon representing the account in the list of images provided 
	 * (only needed if a custom icon is needed and a url is provided)
	 * @return
	 */
	String getIconKey();
	
	
}
