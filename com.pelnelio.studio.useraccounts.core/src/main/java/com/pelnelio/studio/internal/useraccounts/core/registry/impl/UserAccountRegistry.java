/*
 * Keeps the user account descriptors. Templates come from accountType extension contributions,
 * each of which instantiates an IAccountType class whose fields are copied into a descriptor;
 * concrete accounts come from the configured detector reading saved storage. saveChanges takes the
 * full list edited in the UI, updates or adds each entry, and removes registry entries missing
 * from that list. It then calls saveToPrefs, which saves every descriptor that has a username and
 * asks storage to remove accounts for each template label. Descriptors are matched by id plus
 * username, and storage is keyed by label plus username.
 */
package com.pelnelio.studio.internal.useraccounts.core.registry.impl;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.core.model.IAccountType;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry;
import com.pelnelio.studio.internal.useraccounts.core.registry.UserAccountProperties;
import com.pelnelio.studio.internal.useraccounts.core.storage.IUserAccountStorage;
import com.pelnelio.studio.internal.useraccounts.core.storage.impl.UserAccountStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.equinox.security.storage.ISecurePreferences;

/**
 * Registry of User Accounts following standard practice for Registries. This
 * leverages the ExtensionBackedRegistry. A lot of this registry is minimal as
 * the detector is responsible for virtually everything..
 * 
 * 
 */
public class UserAccountRegistry extends BaseExtensionBackedRegistry<IUserAccountDescriptor> implements
		IUserAccountRegistry {

	/**
	 * Serves as the extension name and the descriptor element name. Prefixed with the bundle ID
	 * and a dot, it also names the extension point queried in getDescriptorsForDetector.
	 */
	public static final String ACCOUNT_TYPE_EXTENSION = "accountType";  //$NON-NLS-1$

	/**
	 * Set only outside test mode or through setStorage; saveChanges and saveToPrefs use it without
	 * a null check.
	 */
	private IUserAccountStorage storage;
	
	/**
	 * Standard method to create a registry from the Activator.
	 * 
	 * @return
	 */
	public static UserAccountRegistry create() {
		// Not started here; the Activator adds it to the shared manager registry and starts that.
		return new UserAccountRegistry(false);
	}

	/**
	 * Create a registry for testing purposes
	 * 
	 * @return
	 */
	public static IUserAccountRegistry createForTesting() {
		// A test registry is not added to the Activator's manager registry, so its own extension
		// manager is started here; it has no storage until setStorage is called.
		UserAccountRegistry registryForTesting = new UserAccountRegistry(true);
		registryForTesting.getExtensionManager().startup();
		return registryForTesting;
	}

	/**
	 * Create a config for the registry.
	 * 
	 * @param isTestMode
	 *            - if true we're in test mode
	 * @return
	 */
	public static IExtensionBackedRegistryConfig<IUserAccountDescriptor> createConfig(
			boolean isTestMode) {
		// Descriptors are typed by the interface and built as UserAccountDescriptor from
		// accountType elements in the userAccounts scope. Transient descriptors are not persisted,
		// and loading runs the userAccountDetector with the given progress text.
		return RegistryConfigFactory
				.forDescriptor(IUserAccountDescriptor.class,
						UserAccountDescriptor.class)
				.isTestMode(isTestMode)
				.forBundle(Activator.ID)
				.withExtensionName(ACCOUNT_TYPE_EXTENSION)
				.withExtensionDescriptorElement(ACCOUNT_TYPE_EXTENSION,
						UserAccountProperties.PROPERTY_SCOPE)
				.persistTransientDescriptors(false)
				.withDetector("userAccountDetector",
						"Loading saved user accounts...")
				.withPreferenceScope(UserAccountProperties.PROPERTY_SCOPE)
				.createExtensionBackedRegistryConfig();
	}

	/**
	 * Constructor which lets outside creators provide the registry config
	 * 
	 * @param config
	 */
	public UserAccountRegistry(
			IExtensionBackedRegistryConfig<IUserAccountDescriptor> config) {
		super(config);
		if (!config.isTestMode()) {
			setStorage(new UserAccountStorage());
		}
	}

	/**
	 * Constructor which creates its own config based on whether this is test
	 * mode
	 * 
	 * @param isTestMode
	 */
	protected UserAccountRegistry(boolean isTestMode) {
		super(createConfig(isTestMode));
		if (!isTestMode) {
			setStorage(new UserAccountStorage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry#setStorage(com.pelnelio.studio.internal.useraccounts.core.storage.IUserAccountStorage)
	 */
	public void setStorage(IUserAccountStorage storage) {
		this.storage = storage;
	}
	
	/**
	 * Gets the config from {@link #createConfig(boolean)}
	 */
	public IExtensionBackedRegistryConfig<IUserAccountDescriptor> getRegistryConfig() {
		return createConfig(false); // Cannot be test mode
	}

	/**
	 * Process the class attribute. That is, the actual main AccountType class.
	 */
	@Override
	protected void processExtraAttributes(IConfigurationElement el,
			IUserAccountDescriptor desc, Object context) {
		// Need to do a schema compliant get to get the main class
		el.getAttribute("class");
		// The base class handles the standard attributes first, then the class attribute is
		// instantiated as the model. A CoreException is logged, and the descriptor keeps whatever
		// was set before the failure.
		try {
			super.processExtraAttributes(el, desc, context);
			Object modelClass = el
					.createExecutableExtension("class");
			copyAttributes(modelClass, desc);
		} catch (CoreException e) {
			Activator.reporter.logError("Unable to get user account type",e); //$NON-NLS-1$
		}

	}

	/**
	 * Copy attributes from the model into the descriptor
	 * 
	 * @param fromModel
	 * @param toDesc
	 */
	protected void copyAttributes(Object fromModel, IUserAccountDescriptor toDesc) {
		// Models that are not IAccountType leave the descriptor unchanged; an empty id, label or
		// description leaves that value as it was.
		if (!(fromModel instanceof IAccountType)) {
			return;
		}
		IAccountType accountType = (IAccountType) fromModel;
		if (!TextUtils.isEmpty(accountType.getId())) {
			// The id goes into ACCOUNT_ID and into the name; the assert, checked only with
			// assertions enabled, expects the name to become the descriptor id.
			toDesc.setProperty(UserAccountProperties.ACCOUNT_ID,accountType.getId());			
			toDesc.setName(accountType.getId());
			assert( toDesc.getName().equals(toDesc.getId()));
		}
		if (!TextUtils.isEmpty(accountType.getLabel())) {
			toDesc.setLabel(accountType.getLabel());
		}
		if (!TextUtils.isEmpty(accountType.getDescription())) {
			toDesc.setDescription(accountType.getDescription());
		}

		// These flags are written for every account type, so each template starts as not the
		// default; the detector overwrites DEFAULT on its copies.
		toDesc.setProperty(UserAccountProperties.EDITABLE, accountType.isEditable());
		toDesc.setProperty("hidden", accountType.isHidden());
		toDesc.setProperty(UserAccountProperties.DEFAULT,false);
		// Icon properties are set as a pair: if either the URL or the key is empty, neither is
		// written.
		if (!TextUtils.isEmpty(accountType.getIconURL())
			&& !TextUtils.isEmpty(accountType.getIconKey())) {
			toDesc.setProperty(UserAccountProperties.ICON_URL, accountType.getIconURL());
			toDesc.setProperty(UserAccountProperties.ICON_KEY, accountType.getIconKey());
		}
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry#saveChanges(java.util.List)
	 */
	public void saveChanges(List<IUserAccountDescriptor> descriptors) {
		// TODO: We should do a validation here to make sure that at most one
		// account of each type is the default
		// simplest approach is to use the last one found that is default as the
		// default and clear default from all others

		// Update the descriptors in the internal registry
		for (IUserAccountDescriptor d : descriptors) {
			// Adding before removing matters: every UI descriptor is then in the registry, and
			// since each is also in the UI list it survives the removal pass.
			setAccountInRegistry(d);
		}

		// At this point the descriptors from the UI are in the
		// registry. Need to remove the ones that are in registry but not
		// in the UI
		for (IUserAccountDescriptor registryDescriptor : getAllDescriptors()) {
			// Find the descriptor in the descriptors from UI
			removeAccountFromRegistry(registryDescriptor, descriptors);
		}
				
		ISecurePreferences prefs = storage.getAccountsRoot();
		saveToPrefs(prefs);
	}

	/**
	 * Set the account in the registry either by modifying it or by adding it.
	 * 
	 * The format for an account is that the descriptor name is the ID. The label 
	 * is the something user friendly. The username is a user entered property.
	 * 
	 * @param account
	 */
	protected void setAccountInRegistry(IUserAccountDescriptor account) {
		// Find the descriptor in the registry
		IUserAccountDescriptor accountInRegistry = null;
		// A match needs an equal id and an equal username. For example, a UI entry X with username
		// bob updates the registry entry X/bob, while X/alice finds no match and is registered as
		// a new descriptor.
		for (IUserAccountDescriptor descInRegistry : getAllDescriptors()) {
			if (descInRegistry.getId().equals(account.getId())
				&& descInRegistry.getUsername().equals(account.getUsername())) {
				accountInRegistry = descInRegistry;
				break;
			}
		}
		if (accountInRegistry != null) {
			// Found it, modify the one in the registry with the info from the
			// one from the UI
			// You would think there would be an ID clash here since the Persist
			// method uses the ID to save the preferences. However in this case
			// there isn't because #1 the descriptors we get back from the UI
			// are not added as is but are only copied. That said it is desirable
			// to keep the ID around so that we save the password in the same
			// place.
			accountInRegistry.setUsername(account.getUsername());
			// Only the username, password and default flag are copied; the label and other
			// properties of the registry entry stay as they were.
			accountInRegistry.setPassword(account.getPassword());
			accountInRegistry.setDefault(account.isDefault());
		} else {
			// It wasn't found in the registry, so add it
			registerDescriptor(account);
		}
	}

	/**
	 * Removes an account from the registry if it is not found in the descriptor from the UI.
	 * 
	 * This method supports the case where the user may have deleted an 
	 * account from the UI.
	 * 
	 * @param registryDescriptor
	 * @param descriptorsFromUI
	 */
	protected void removeAccountFromRegistry(
			IUserAccountDescriptor registryDescriptor,
			List<IUserAccountDescriptor> descriptorsFromUI) {
		// Uses the same id plus username rule, scanning the whole UI list for each registry
		// descriptor, so r entries against u give r times u comparisons.
		boolean found = false;
		for (IUserAccountDescriptor uiDescriptor : descriptorsFromUI) {
			if (uiDescriptor.getId().equals(registryDescriptor.getId())
				&& uiDescriptor.getUsername().equals(registryDescriptor.getUsername())) {
				found = true;
				break;
			}
		}
		if (!found) {
			removeDescriptor(registryDescriptor);
		}
	}
	

	/**
	 * Save the accounts to the preferences
	 * @param prefs
	 */
	public void saveToPrefs(ISecurePreferences prefs) {

		// First everything in the main registry (i.e. the ones that were in the
		// registry, modified or added)
		List<IUserAccountDescriptor> accounts = new ArrayList<IUserAccountDescriptor>();
        // Starts from fresh descriptors built from the extension contributions. Registry entries
        // with an empty username are added later, so one label may be passed to storage twice.
        List<IUserAccountDescriptor> templates = new ArrayList<IUserAccountDescriptor>(Arrays.asList(getDescriptorsForDetector()));
		for (IUserAccountDescriptor d : getAllDescriptors()) {
            // Only the username decides: an entry with a username but an empty password is still
            // saved as an account.
            if (!TextUtils.isEmpty(d.getUsername())) {
                accounts.add(d);
            } else {
                // all the accounts that are not completed are templates, if they have not be created in the detector.
                templates.add(d);
            }
		}
		
 		// For each account and for each of the added or updated ones in the main registry add in updated form
		for (IUserAccountDescriptor account : accounts) {
		    // Storage is keyed by the label, not the id; the detector finds the template for a
		    // stored account by this same label.
		    storage.addOrUpdateAccount(account.getLabel(), account.getUsername(), account.getPassword(), account.isDefault());
		}
		// Note: this implementation only allows for one username and password for each descriptor ID
		// This could be generalized to an array of usernames and passwords with a secondary key being username
		// and passwords saved stored by combined ID and username so that a set of passwords could be managed in the UI 
		// for a given descriptor
		
		// Delete the rest
		for (IUserAccountDescriptor accountType : templates) {
		    // For each template label, collects the usernames of the saved accounts with that
		    // label and passes them to storage together with the label. For example, accounts
		    // L/bob and L/amy give removeAccounts(L, [bob, amy]); a label with no accounts gets an
		    // empty list.
		    List<String> usernames = new ArrayList<String>();
	        for (IUserAccountDescriptor account : accounts) {
                if (accountType.getLabel().equals(account.getLabel())) {
                    usernames.add(account.getUsername());
                }
            }
		    storage.removeAccounts(accountType.getLabel(), usernames);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry#getDescriptorsForDetector()
	 */
    public IUserAccountDescriptor[] getDescriptorsForDetector() {
        // Queries the platform extension registry on every call and builds new descriptors,
        // independent of what is currently registered.
        IConfigurationElement initialElements[] = RegistryFactory
				.getRegistry()
				.getConfigurationElementsFor(
						Activator.ID + "." + ACCOUNT_TYPE_EXTENSION); //$NON-NLS-1$

		// Create descriptors for each config el and add it to the list
		List<IUserAccountDescriptor> descriptors = new ArrayList<IUserAccountDescriptor>();
		for (IConfigurationElement el : initialElements) {
			IUserAccountDescriptor d = createDescriptor(el, null /* target */);
            // Entries left without an id or a label are dropped, because templates are matched by
            // label here and in the detector.
            if (!TextUtils.isEmpty(d.getId()) && !TextUtils.isEmpty(d.getLabel())) {
                descriptors.add(d);
            }
		}
		return descriptors.toArray(new IUserAccountDescriptor[0]);
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry#getUserAccounts()
     */
    public List<IUserAccountDescriptor> getUserAccounts() {
        List<IUserAccountDescriptor> userAccounts = new ArrayList<IUserAccountDescriptor>();
        for (IUserAccountDescriptor d : getAllDescriptors()) {
            // An account needs both a non-empty username and a non-empty password. getTemplates
            // needs both to be empty, so an entry with only one of them is returned by neither
            // method.
            if (!TextUtils.isEmpty(d.getUsername()) && !TextUtils.isEmpty(d.getPassword())) {
                userAccounts.add(d);
            }
        }
        return userAccounts;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry#getTemplates()
     */
    public List<IUserAccountDescriptor> getTemplates() {
        List<IUserAccountDescriptor> templates = new ArrayList<IUserAccountDescriptor>();
        for (IUserAccountDescriptor d : getAllDescriptors()) {
            if (TextUtils.isEmpty(d.getUsername()) && TextUtils.isEmpty(d.getPassword())) {
                templates.add(d);
            }
        }
        // With no credential-free entries in the registry, the result falls back to fresh
        // descriptors from the contributions.
        if (templates.isEmpty()) {
            for (IUserAccountDescriptor d : getDescriptorsForDetector()) {
                templates.add(d);
            }
        }
        return templates;
    }
    
    /**
     * Delegates to the given registry and does not use this instance.
     */
    public List<IUserAccountDescriptor> getTemplates(IUserAccountRegistry registry) {
        return registry.getTemplates();
    }
}
