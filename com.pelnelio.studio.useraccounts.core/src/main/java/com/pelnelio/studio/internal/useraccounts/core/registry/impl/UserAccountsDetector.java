/*
 * Builds concrete account descriptors when detection runs. It reads every saved account from a new
 * UserAccountStorage and gets fresh templates from the registry published by the Activator. For
 * each stored account it copies the template with the same label and fills in the name, username,
 * password and default flag. Stored accounts whose label matches no template are dropped.
 */
package com.pelnelio.studio.internal.useraccounts.core.registry.impl;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDetector;
import com.pelnelio.studio.internal.useraccounts.core.registry.UserAccountProperties;
import com.pelnelio.studio.internal.useraccounts.core.storage.IUserAccountStorage;
import com.pelnelio.studio.internal.useraccounts.core.storage.impl.UserAccountStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Detector for user accounts. This handles the logic of creating the account
 * descriptors from IAccountType extensions and the preferences
 * 
 */
public class UserAccountsDetector implements IUserAccountDetector {

	/**
	 * The parameters and the monitor are not used; each detection reloads everything from storage.
	 */
	public IUserAccountDescriptor[] detectDescriptors(Map<String, Object> parameters, IProgressMonitor monitor) throws CoreException {
		return loadFromPrefs();
	}

	/**
	 * Reads the saved accounts from storage and creates the descriptors from
	 * the matching templates
	 * 
	 * @return
	 */
	protected IUserAccountDescriptor[] loadFromPrefs() {		
		IUserAccountDescriptor[] accountsFromStorage = getExistingAccounts();
		
		// Depends on Activator.USER_ACCOUNT_REGISTRY, which the Activator assigns before starting
		// the manager registry.
		IUserAccountDescriptor[] templateDescriptors = Activator.USER_ACCOUNT_REGISTRY.getDescriptorsForDetector();
		List<IUserAccountDescriptor> descriptors = createAccounts(accountsFromStorage, templateDescriptors);
		return descriptors.toArray(new IUserAccountDescriptor[0]);
	}
		
	protected List<IUserAccountDescriptor> createAccounts (IUserAccountDescriptor[] accountsFromStorage, IUserAccountDescriptor[] templateDescriptors) {
	    // for each account in the preferences, find the template corresponding to the label in the template descriptors
        // the new account name will be the template id followed by .username
        List<IUserAccountDescriptor> descriptors = new ArrayList<IUserAccountDescriptor>(accountsFromStorage.length);
        for (IUserAccountDescriptor ua : accountsFromStorage) {
            IUserAccountDescriptor newAccountDescriptor = null;
            for (IUserAccountDescriptor template : templateDescriptors) {
                // The first template whose non-empty label equals the stored label wins;
                // saveToPrefs stores accounts by label, which makes the label the key.
                if (!TextUtils.isEmpty(template.getLabel()) && template.getLabel().equals(ua.getLabel())) {
                    newAccountDescriptor = (IUserAccountDescriptor) template.copy();
                    break;
                }
            }
            // Example: a stored account labelled L with username bob, matched to a template with
            // id t and label L, yields a descriptor named t.bob.
            if (newAccountDescriptor == null) {
                // the account does not match a known template, ignore the preference
                continue;
            }
            // set the account name
            newAccountDescriptor.setName(newAccountDescriptor.getId() + "." + (String)ua.getProperty(UserAccountProperties.USERNAME)); //$NON-NLS-1$
            // set the property in the new descriptor returned by the detector
            newAccountDescriptor.setProperty(UserAccountProperties.USERNAME, ua.getProperty(UserAccountProperties.USERNAME));
            // The password and default flag are copied as stored; isDefault casts DEFAULT to
            // Boolean, so storage has to supply one.
            newAccountDescriptor.setProperty(UserAccountProperties.PASSWORD, ua.getProperty(UserAccountProperties.PASSWORD));
            newAccountDescriptor.setProperty(UserAccountProperties.DEFAULT,ua.getProperty(UserAccountProperties.DEFAULT));
            descriptors.add(newAccountDescriptor);
        }
        return descriptors;
	}

    private IUserAccountDescriptor[] getExistingAccounts() {
        // A new storage object is made here instead of using the registry's storage field, so
        // storage set through setStorage is not read by the detector.
        IUserAccountStorage storage = new UserAccountStorage();
        return storage.getAllUserAccounts();
    }

}
