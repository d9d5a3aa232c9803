package com.pelnelio.studio.internal.useraccounts.core.registry;

import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistry;
import com.pelnelio.studio.internal.useraccounts.core.storage.IUserAccountStorage;

import java.util.List;

/**
 * Registry of user accounts
 * 
 *
 */
public interface IUserAccountRegistry extends IExtensionBackedRegistry<IUserAccountDescriptor> {

	/**
	 * Get the descriptors for use by the detector
	 */
	IUserAccountDescriptor[] getDescriptorsForDetector();
	
	/**
	 * Save the set of changes to the user accounts
	 * @param descriptors
	 */
	void saveChanges(List<IUserAccountDescriptor> descriptors);
	
	/**
	 * Get the list of all user accounts 
	 * @return
	 */
	List<IUserAccountDescriptor> getUserAccounts();
	
	/**
	 * Get the list of templates (i.e. user account description elements with no account or password).
	 * 
	 * @return a list of templates
	 */
	List<IUserAccountDescriptor> getTemplates();
	
	/**
	 * Set the storage location for the user accounts
	 * @param storage
	 */
	public void setStorage(IUserAccountStorage storage);
}
