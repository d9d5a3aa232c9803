/*
 * Keeps a registry's enablement. The constructor loads the enabled ids and the default selection
 * from the configuration preferences, merges any ids queued for the running profile's next
 * startup, and then registers the installation's database files. A null enabledIds means
 * everything is enabled; the first disable turns it into an explicit set. getEntity ties
 * enablement to lookup, so getAll and find return only enabled descriptors, cast to the entity
 * class. Staging registries, test-mode registries and registries made while the platform is not
 * running have no preference node, so their changes stay in memory.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseDatabaseBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A registry of descriptors read from the database files of one kind in the installation's
 * <code>configuration/&lt;folder&gt;/</code>, of which some are enabled. A descriptor is also its
 * entity, which the registry gives out while it is enabled. Until something is disabled every
 * descriptor is enabled. The current registry keeps the enabled ids and the default selection in the
 * configuration preferences; a staging registry keeps them in memory.
 * 
 * @param <D>
 *            the descriptor type
 * @param <E>
 *            the entity type, implemented by the descriptors
 */
public abstract class BaseEnablementRegistry<D extends IDescriptor, E extends D> extends BaseDatabaseBackedRegistry<D> {

	/**
	 * The configuration-scope node; each registry's folder name is a child node below it.
	 */
	private static final String PREF_NODE = "com.pelnelio.ide"; //$NON-NLS-1$

	private static final String PREF_ENABLED = "enabled"; //$NON-NLS-1$

	private static final String PREF_DEFAULT_SELECTION = "defaultSelection"; //$NON-NLS-1$

	/**
	 * Child node that holds, per p2 profile id, comma-separated ids to enable when that profile
	 * next starts.
	 */
	private static final String PREF_NEXT_STARTUP = "nextStartup"; //$NON-NLS-1$

	/**
	 * System property holding the p2 profile of the running installation.
	 */
	private static final String PROFILE_PROPERTY = "eclipse.p2.profile"; //$NON-NLS-1$

	private final Class<E> entityClass;

	private final String folder;

	private final boolean staging;

	/**
	 * The enabled ids, or null while every descriptor is enabled.
	 */
	private Set<String> enabledIds;

	/**
	 * Ordered ids, stored comma-joined. It is never null and starts empty.
	 */
	private List<String> defaultSelection = new ArrayList<String>();

	/**
	 * @param folder
	 *            the folder below <code>configuration/</code> holding the databases, which is also
	 *            the name of the preference node
	 * @param staging
	 *            true for a staging registry
	 */
	protected BaseEnablementRegistry(IDatabaseBackedRegistryConfig<D> config, Class<E> entityClass, String folder, boolean staging) {
		super(config);
		this.entityClass = entityClass;
		this.folder = folder;
		this.staging = staging;
		// Preferences are read before any database is registered.
		Preferences node = getPreferences();
		if (node != null) {
			String enabled = node.get(PREF_ENABLED, null);
			// No stored value leaves enabledIds null, meaning every descriptor is enabled.
			if (enabled != null) {
				enabledIds = new LinkedHashSet<String>(split(enabled));
			}
			// An empty or missing value gives an empty list through split.
			defaultSelection = split(node.get(PREF_DEFAULT_SELECTION, "")); //$NON-NLS-1$
			// Runs after enabledIds is loaded, because it merges into it.
			applyNextStartupEnablement(node);
		}
		// getDatabaseExtension is called here, during construction and before subclass fields are
		// set, so an override must not depend on them.
		ensureSystemDatabases();
	}

	/**
	 * @return true for a staging registry
	 */
	protected boolean isStaging() {
		return staging;
	}

	/**
	 * Registers the database files of the installation.
	 */
	protected void ensureSystemDatabases() {
		// Test mode reads no installed files.
		if (config.isTestMode()) {
			return;
		}
		File[] files = DevUtils.getInstallPath().append("configuration").append(folder).toFile().listFiles(); //$NON-NLS-1$
		// listFiles gives null when the folder is missing or is not a directory.
		if (files == null) {
			return;
		}
		// Sorting by path makes the registration order the same on every file system.
		Arrays.sort(files);
		for (File file : files) {
			// Only plain files with the subclass's extension, e.g. .kits, are registered.
			// Subfolders are not searched.
			if (file.isFile() && file.getName().endsWith(getDatabaseExtension())) {
				registerDatabase(file.toURI(), null);
			}
		}
	}

	/**
	 * @return the extension of the database files, e.g. ".parts"
	 */
	protected abstract String getDatabaseExtension();

	/**
	 * The staging registry does not get the installation's databases back after a reset.
	 */
	@Override
	public synchronized void resetRegistry() {
		super.resetRegistry();
		if (!staging) {
			ensureSystemDatabases();
		}
	}

	protected synchronized boolean isEnabled(D desc) {
		// A null descriptor is never enabled. While enabledIds is null, every non-null one is.
		return desc != null && (enabledIds == null || enabledIds.contains(desc.getId()));
	}

	/**
	 * @return the entities of the enabled descriptors
	 */
	public E[] getAll() {
		List<E> all = new ArrayList<E>();
		for (D desc : getAllDescriptors()) {
			// Disabled descriptors give null here and are left out.
			E entity = getEntity(desc);
			if (entity != null) {
				all.add(entity);
			}
		}
		// The array is typed by the entity class, so callers get e.g. IKit[] rather than Object[].
		return toEntityArray(all);
	}

	/**
	 * @return the entity of the enabled descriptor with that id, or null
	 */
	public E find(String id) {
		// Null for unknown or disabled ids.
		return getEntity(findDescriptor(id));
	}

	public D[] findAllDescriptorsFor(String[] ids) {
		List<D> descs = new ArrayList<D>();
		for (String id : ids) {
			D desc = findDescriptor(id);
			// Unknown ids are skipped, so the result may be shorter than ids. Order follows ids.
			if (desc != null) {
				descs.add(desc);
			}
		}
		return toDescriptorArray(descs);
	}

	public synchronized void enable(D[] descs) throws CoreException {
		// Everything is already enabled while enabledIds is null, so nothing is stored.
		if (enabledIds == null) {
			return;
		}
		for (D desc : descs) {
			enabledIds.add(desc.getId());
		}
		storeEnablement();
	}

	public synchronized void disable(D[] descs) throws CoreException {
		if (enabledIds == null) {
			// The first disable turns "all enabled" into an explicit set of the ids known at that
			// moment. Descriptors registered later are not in the set, so they start disabled.
			enabledIds = new LinkedHashSet<String>(Arrays.asList(getAllDescriptorIds()));
		}
		for (D desc : descs) {
			enabledIds.remove(desc.getId());
		}
		// Stored comma-joined. Without a preference node, the change lives only in memory.
		storeEnablement();
	}

	/**
	 * Remembers the descriptors, to enable them when the installation of that profile starts next.
	 */
	public void addEnablementForNextStartup(String profileId, Collection<D> descs) throws CoreException {
		Preferences node = getPreferences();
		// Without a preference node, nothing can be queued.
		if (node == null) {
			return;
		}
		Preferences next = node.node(PREF_NEXT_STARTUP);
		// Merges with the ids already queued for that profile. The set drops duplicates and keeps
		// the first order.
		Set<String> ids = new LinkedHashSet<String>(split(next.get(profileId, ""))); //$NON-NLS-1$
		for (D desc : descs) {
			ids.add(desc.getId());
		}
		next.put(profileId, TextUtils.catenateStrings(ids, ",")); //$NON-NLS-1$
		flush(node);
	}

	@SafeVarargs
	public final synchronized void setDefaultSelection(D... descs) {
		// Replaces the previous selection and keeps the order of descs.
		defaultSelection = new ArrayList<String>();
		for (D desc : descs) {
			defaultSelection.add(desc.getId());
		}
		Preferences node = getPreferences();
		if (node != null) {
			node.put(PREF_DEFAULT_SELECTION, TextUtils.catenateStrings(defaultSelection, ",")); //$NON-NLS-1$
			try {
				flush(node);
			} catch (CoreException e) {
				// A failed flush is logged, not thrown, so the selection stays set in memory.
				reporter.log(e.getStatus());
			}
		}
	}

	/**
	 * @return the known descriptors of the default selection
	 */
	public D[] getDefaultSelection() {
		List<String> ids;
		synchronized (this) {
			// The copy is taken under the lock, so findAllDescriptorsFor runs outside it.
			ids = new ArrayList<String>(defaultSelection);
		}
		// Ids that are no longer known are dropped.
		return findAllDescriptorsFor(ids.toArray(new String[ids.size()]));
	}

	/**
	 * @return the descriptor as entity if it is enabled, else null
	 */
	protected E getEntity(D desc) {
		// The cast checks at run time that the descriptor implements the entity type.
		return isEnabled(desc) ? entityClass.cast(desc) : null;
	}

	/**
	 * @return the descriptors of the entities
	 */
	public D[] getAllDescriptorsFor(E[] entities) {
		// Entities are already descriptors, so the same objects come back in a descriptor-typed
		// array.
		return toDescriptorArray(Arrays.<D> asList(entities));
	}

	@SuppressWarnings("unchecked")
	protected D[] toDescriptorArray(Collection<D> descs) {
		// The array's component type is the config's descriptor interface, matching D.
		return descs.toArray((D[]) Array.newInstance(config.getDescriptorInterface(), descs.size()));
	}

	@SuppressWarnings("unchecked")
	private E[] toEntityArray(Collection<E> all) {
		return all.toArray((E[]) Array.newInstance(entityClass, all.size()));
	}

	private void applyNextStartupEnablement(Preferences node) {
		String profile = System.getProperty(PROFILE_PROPERTY);
		// Without the p2 profile property, nothing is applied.
		if (profile == null) {
			return;
		}
		Preferences next = node.node(PREF_NEXT_STARTUP);
		String ids = next.get(profile, null);
		if (ids == null) {
			return;
		}
		// While enabledIds is null everything is already enabled, so the queued ids need no merge;
		// the queue entry is still removed.
		if (enabledIds != null) {
			enabledIds.addAll(split(ids));
		}
		// Removed so that the queued ids are applied once.
		next.remove(profile);
		try {
			storeEnablement();
		} catch (CoreException e) {
			// A failure to save is logged, so construction goes on.
			reporter.log(e.getStatus());
		}
	}

	private void storeEnablement() throws CoreException {
		Preferences node = getPreferences();
		if (node != null && enabledIds != null) {
			// Order is that of the LinkedHashSet, e.g. ids a then b are stored as a,b.
			node.put(PREF_ENABLED, TextUtils.catenateStrings(enabledIds, ",")); //$NON-NLS-1$
			flush(node);
		}
	}

	/**
	 * @return the preference node of the current registry, or null for a staging or test one
	 */
	private Preferences getPreferences() {
		// When the platform is not running, there is also no node, and everything stays in memory.
		if (staging || config.isTestMode() || !Platform.isRunning()) {
			return null;
		}
		// The node path is PREF_NODE with the folder below it, e.g. kits.
		return ConfigurationScope.INSTANCE.getNode(PREF_NODE).node(folder);
	}

	private static void flush(Preferences node) throws CoreException {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			// Wraps the BackingStoreException, with the node's path in the message.
			throw reporter.newCoreException("Could not save " + node.absolutePath(), e); //$NON-NLS-1$
		}
	}

	private static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		// Trims each piece and drops blank ones, e.g. " a,,b " gives [a, b].
		for (String id : ids.split(",")) { //$NON-NLS-1$
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

}
