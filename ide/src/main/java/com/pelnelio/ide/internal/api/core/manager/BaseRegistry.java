/*
 * Holds descriptors keyed by id plus name in registration order, with the origin of each kept in a
 * parallel map. ensureSync is the entry point: it first syncs the depended registries, then, under
 * the registry lock, reads contributions and runs a quick detection once each. The flags it checks
 * are cleared by contributionsChanged, registerDetector and resetSync. Every change goes through
 * put, removeAll, removeDescriptor or resetRegistry; each fires listener events and drops the
 * index that findDescriptor rebuilds lazily. savePrefs writes the detected and transient models to
 * configuration preferences, and loadPrefs reads them back and marks detection as done, so startup
 * skips the detectors.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Base of all registries. Holds descriptors by id and name (see {@link IRegistry}), remembering where each
 * came from: contributions (read by {@link #syncContributions()}), detectors, or
 * {@link #registerDescriptor(IDescriptor)} (transient). Detected and transient descriptors are
 * persisted in the configuration preferences of the config's bundle, below its preference scope,
 * if the config asks for it, and {@link #loadPrefs(Map)} reads them back instead of detecting.
 * Detected descriptors carry the model property "core.detected".
 */
public abstract class BaseRegistry<T extends IDescriptor> implements IRegistry<T> {

	/**
	 * Shared by all registries; failures are logged against the bundle of this class rather than
	 * the config's bundle.
	 */
	protected static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(BaseRegistry.class));

	private static final String IDE_PREFERENCE_NODE = "com.pelnelio.ide"; //$NON-NLS-1$

	/**
	 * A timestamp under the IDE node shared by all registries. loadPrefs ignores the cache of any
	 * registry whose own PREF_LOADED time is older.
	 */
	private static final String PREF_REFRESH_ALL = "registriesRefreshRequested"; //$NON-NLS-1$

	private static final String PREF_DESCRIPTORS = "descriptors"; //$NON-NLS-1$

	/**
	 * A per-registry flag set by refreshNextStartup and removed by the next loadPrefs.
	 */
	private static final String PREF_REFRESH = "refreshNextStartup"; //$NON-NLS-1$

	/**
	 * The time of the last loadPrefs for this registry, compared against PREF_REFRESH_ALL.
	 */
	private static final String PREF_LOADED = "loaded"; //$NON-NLS-1$

	/**
	 * Model property marking a detected descriptor, so a persisted one is known as detected again.
	 */
	private static final String DETECTED_FLAG = "core.detected"; //$NON-NLS-1$

	/**
	 * The origin decides which entries removeAll drops on a resync and which ones savePrefs
	 * writes.
	 */
	private enum Origin {
		CONTRIBUTED, DETECTED, TRANSIENT
	}

	protected final IRegistryConfig<T> config;

	/**
	 * Keyed by getKey, id + '\n' + name, so entries with the same id but different names coexist.
	 * Insertion order drives getAllDescriptors and the first-wins rule of the indexes.
	 */
	private final Map<String, T> descriptors = new LinkedHashMap<String, T>();

	/**
	 * First descriptor by name and by id; rebuilt after changes.
	 */
	private Map<String, T> nameIndex;

	/**
	 * Rebuilt only together with nameIndex, which alone is set to null on change; it is valid only
	 * while nameIndex is non-null.
	 */
	private Map<String, T> idIndex;

	/**
	 * Has the same keys as descriptors; a key missing here has no origin and is never dropped by
	 * removeAll.
	 */
	private final Map<String, Origin> origins = new HashMap<String, Origin>();

	private final List<IDetector<T>> detectors = new ArrayList<IDetector<T>>();

	/**
	 * A copy-on-write list lets fire iterate while listeners add or remove listeners, and lets the
	 * add and remove methods run without the registry lock.
	 */
	private final List<IRegistryListener<T>> listeners = new CopyOnWriteArrayList<IRegistryListener<T>>();

	private boolean contributionsSynced;

	private boolean detectionSynced;

	/**
	 * Java locks are reentrant, so a contribution or detector that calls back into findDescriptor
	 * on the syncing thread reaches ensureSync again. This flag makes that inner call return at
	 * once instead of starting a nested sync.
	 */
	private boolean syncing;

	/**
	 * True only after loadPrefs restored at least one descriptor. While set, contributionsChanged
	 * cannot force a new detection.
	 */
	private boolean loadedFromCache;

	/**
	 * Set by loadPrefs and read by isAcceptable on every later registration.
	 */
	private Map<String, String> compatibilityInput;

	protected BaseRegistry(IRegistryConfig<T> config) {
		this.config = config;
	}

	/**
	 * Makes every registry ignore its persisted descriptors at the next start.
	 */
	public static void refreshAllNextStartup() {
		Preferences node = getConfigurationNode(IDE_PREFERENCE_NODE);
		if (node != null) {
			// Only the value matters; each registry compares it with its own PREF_LOADED time.
			node.putLong(PREF_REFRESH_ALL, System.currentTimeMillis());
			flush(node);
		}
	}

	@Override
	public void ensureSync() {
		// Depended registries sync first and outside this registry's lock, so this registry's
		// verifiers and detectors can already use their content.
		for (IRegistry<?> registry : config.getDependedRegistries()) {
			registry.ensureSync();
		}
		synchronized (this) {
			if (syncing || (contributionsSynced && detectionSynced)) {
				return;
			}
			syncing = true;
			try {
				if (!contributionsSynced) {
					// The flag is set before reading so a failing read is not retried on every
					// call; it stays true until contributionsChanged or resetSync.
					contributionsSynced = true;
					// Only contributed entries are dropped; detected and transient ones survive a
					// contribution resync.
					removeAll(Origin.CONTRIBUTED);
					try {
						syncContributions();
					} catch (Exception e) {
						reporter.logError("Could not read the contributions of " + this, e); //$NON-NLS-1$
					}
				}
				if (!detectionSynced) {
					detectionSynced = true;
					// Not reached after loadPrefs restored something, because the cached detected
					// descriptors set detectionSynced.
					removeAll(Origin.DETECTED);
					Map<String, Object> parameters = new HashMap<String, Object>();
					// Implicit syncs only ask for a quick scan; callers of detectDescriptors can
					// pass other parameters.
					parameters.put(IDetector.QUICK_SCAN_SYSTEM, Boolean.TRUE);
					detectDescriptors(false, parameters, new NullProgressMonitor());
				}
			} finally {
				syncing = false;
			}
		}
	}

	/**
	 * Adds the contributed descriptors with {@link #registerContributedDescriptor(IDescriptor)}.
	 */
	protected abstract void syncContributions() throws Exception;

	/**
	 * Adds a descriptor read from a contribution, unless {@link #verifyDescriptor(IDescriptor)}
	 * rejects it.
	 */
	protected synchronized void registerContributedDescriptor(T desc) {
		// Besides verifyDescriptor, isAcceptable also drops descriptors incompatible with the
		// compatibility input given to loadPrefs.
		if (isAcceptable(desc)) {
			put(desc, Origin.CONTRIBUTED);
		}
	}

	/**
	 * Makes the next sync read the contributions again, and also run the detectors again if
	 * redetect is set and the detected descriptors did not come from the persisted cache.
	 */
	protected synchronized void contributionsChanged(boolean redetect) {
		contributionsSynced = false;
		// Cached detection results are kept even on redetect, until resetSync clears
		// loadedFromCache.
		if (redetect && !loadedFromCache) {
			detectionSynced = false;
		}
	}

	/**
	 * Runs every detector with the parameters and adds what they find.
	 * 
	 * @param ignoreExisting
	 *            if true, a found descriptor replaces a registered one with the same name; if
	 *            false, it is dropped
	 * @return the descriptors added
	 */
	public synchronized T[] detectDescriptors(boolean ignoreExisting, Map<String, Object> parameters, IProgressMonitor monitor) {
		// Registered detectors run before contributed ones. With ignoreExisting false, the first
		// descriptor found for a key wins, so registered detectors take precedence.
		List<IDetector<T>> all = new ArrayList<IDetector<T>>(detectors);
		all.addAll(getContributedDetectors());
		// Each detector gets one unit of work.
		SubMonitor progress = SubMonitor.convert(monitor, getDetectionLabel(), all.size());
		List<T> added = new ArrayList<T>();
		for (IDetector<T> detector : all) {
			// Cancelling stops between detectors; descriptors already added stay and are saved.
			if (progress.isCanceled()) {
				break;
			}
			T[] found;
			try {
				found = detector.detectDescriptors(parameters, progress.newChild(1));
			} catch (Exception e) {
				reporter.logError("Detector " + detector.getClass().getName() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			if (found == null) {
				continue;
			}
			for (T desc : found) {
				// The clash test uses the full key, id plus name. With ignoreExisting true, a
				// match of any origin is replaced, and put fires a removal for the old instance.
				if (!isAcceptable(desc) || (!ignoreExisting && descriptors.containsKey(getKey(desc)))) {
					continue;
				}
				put(desc, Origin.DETECTED);
				added.add(desc);
			}
		}
		if (!added.isEmpty()) {
			// Nothing is written when no detector added anything.
			savePrefs();
		}
		// The array is typed by the config's descriptor interface through toArray.
		return toArray(added);
	}

	/**
	 * @return the detectors contributed to this registry besides the registered ones
	 */
	protected List<IDetector<T>> getContributedDetectors() {
		return Collections.emptyList();
	}

	/**
	 * @return the progress label while detecting
	 */
	protected String getDetectionLabel() {
		return ""; //$NON-NLS-1$
	}

	public synchronized void registerDetector(IDetector<T> detector) {
		// A duplicate registration is ignored. A new detector forces detection at the next sync,
		// which also drops descriptors restored from the cache.
		if (!detectors.contains(detector)) {
			detectors.add(detector);
			detectionSynced = false;
		}
	}

	@Override
	public synchronized void registerDescriptor(T desc) {
		// A descriptor whose key already exists replaces the old entry and takes the TRANSIENT
		// origin, even if the old entry was contributed.
		put(desc, Origin.TRANSIENT);
		if (config.isPersistTransientDescriptors()) {
			savePrefs();
		}
	}

	@Override
	public synchronized void removeDescriptor(T desc) {
		String key = null;
		// The descriptor is looked up by identity first, since its id or name may have changed
		// since it was put.
		for (Map.Entry<String, T> ent : descriptors.entrySet()) {
			if (ent.getValue() == desc) {
				key = ent.getKey();
				break;
			}
		}
		// Falls back to an equal descriptor stored under its current key.
		if (key == null && desc != null && desc.equals(descriptors.get(getKey(desc)))) {
			key = getKey(desc);
		}
		if (key == null) {
			return;
		}
		T removed = descriptors.remove(key);
		Origin origin = origins.remove(key);
		// Only nameIndex is cleared; idIndex is rebuilt alongside it on the next lookup.
		nameIndex = null;
		fire(removed, false);
		// Contributed descriptors are never stored, so removing one needs no save; it comes back
		// at the next contribution sync.
		if (origin != Origin.CONTRIBUTED) {
			savePrefs();
		}
	}

	@Override
	public T findDescriptor(String id) {
		ensureSync();
		synchronized (this) {
			// A null id still triggers a sync before returning null.
			if (id == null) {
				return null;
			}
			if (nameIndex == null) {
				nameIndex = new HashMap<String, T>();
				idIndex = new HashMap<String, T>();
				for (T desc : descriptors.values()) {
					// putIfAbsent keeps the earliest registered descriptor when several share a
					// name or an id.
					nameIndex.putIfAbsent(desc.getName(), desc);
					idIndex.putIfAbsent(desc.getId(), desc);
				}
			}
			// Names are checked before ids. If one descriptor's name equals another's id, the
			// descriptor matched by name is returned.
			T desc = nameIndex.get(id);
			return desc != null ? desc : idIndex.get(id);
		}
	}

	@Override
	public T[] getAllDescriptors() {
		ensureSync();
		synchronized (this) {
			return toArray(descriptors.values());
		}
	}

	@Override
	public String[] getAllDescriptorIds() {
		ensureSync();
		synchronized (this) {
			List<String> ids = new ArrayList<String>();
			for (T desc : descriptors.values()) {
				ids.add(desc.getId());
			}
			return ids.toArray(new String[ids.size()]);
		}
	}

	@Override
	public T createDescriptor() {
		try {
			// The descriptor class needs a public no-argument constructor; otherwise an
			// IllegalStateException is thrown.
			T desc = config.getDescriptorClass().getConstructor().newInstance();
			if (desc instanceof BaseDescriptor) {
				((BaseDescriptor) desc).setRegistry(this);
			}
			return desc;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create a " + config.getDescriptorClass().getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Uses the descriptor class's constructor that takes the model if there is one; otherwise the
	 * model's fields and properties are copied into a new descriptor.
	 */
	@Override
	public T createDescriptor(MDescriptor model) {
		Class<? extends T> klass = config.getDescriptorClass();
		for (Constructor<?> ctor : klass.getConstructors()) {
			Class<?>[] types = ctor.getParameterTypes();
			// The constructor must accept this model's runtime class, so a subclass-specific model
			// constructor is skipped for other model types.
			if (types.length == 1 && MDescriptor.class.isAssignableFrom(types[0]) && types[0].isInstance(model)) {
				try {
					T desc = klass.cast(ctor.newInstance(model));
					if (desc instanceof BaseDescriptor) {
						((BaseDescriptor) desc).setRegistry(this);
					}
					return desc;
				} catch (InvocationTargetException e) {
					// Exceptions thrown by the constructor itself are rethrown unwrapped when
					// unchecked.
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new IllegalStateException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot create a " + klass.getName(), e); //$NON-NLS-1$
				}
			}
		}
		// This copy is shallow by field. The core.detected property is copied too, but put sets or
		// clears it again according to the new origin.
		T desc = createDescriptor();
		if (desc instanceof BaseDescriptor) {
			MDescriptor target = ((BaseDescriptor) desc).getModel();
			target.setId(model.getId());
			target.setName(model.getName());
			target.setLabel(model.getLabel());
			target.setDescription(model.getDescription());
			// A descriptor that is not a BaseDescriptor gets nothing from the model.
			target.getProperties().putAll(model.getProperties());
		}
		return desc;
	}

	/**
	 * Drops detected and contributed descriptors; the next sync reads and detects again.
	 */
	@Override
	public synchronized void resetSync() {
		// Only the flags change here. The next ensureSync then removes contributed and detected
		// entries and rebuilds them; transient ones stay.
		contributionsSynced = false;
		detectionSynced = false;
		loadedFromCache = false;
	}

	@Override
	public void refresh() {
		resetSync();
		ensureSync();
	}

	@Override
	public synchronized void resetRegistry() {
		// Every entry, transient ones included, is removed with a removal event. The stored
		// preferences are not rewritten here.
		for (Iterator<Map.Entry<String, T>> it = descriptors.entrySet().iterator(); it.hasNext();) {
			T desc = it.next().getValue();
			it.remove();
			fire(desc, false);
		}
		origins.clear();
		nameIndex = null;
		resetSync();
	}

	@Override
	public void addRegistryListener(IRegistryListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeRegistryListener(IRegistryListener<T> listener) {
		listeners.remove(listener);
	}

	/**
	 * @return true if {@link #loadPrefs(Map)} restored descriptors, so there is no need to detect
	 *         until the registry is reset
	 */
	public synchronized boolean isLoadingFromCache() {
		return loadedFromCache;
	}

	/**
	 * Reads the persisted descriptors, unless a refresh was asked for since they were stored. They
	 * then stand for the detected ones until the next {@link #resetSync()}.
	 * 
	 * @param compatInput
	 *            compatibility grammars by input key, or null; when it holds a non-empty grammar for
	 *            {@link #getCompatibilityInputKey()} (an empty one names nothing to filter by), only
	 *            descriptors compatible with it are kept, now and when detecting
	 */
	public synchronized void loadPrefs(Map<String, String> compatInput) {
		compatibilityInput = compatInput;
		Preferences node = getPreferenceNode();
		if (node == null) {
			return;
		}
		Preferences ideNode = getConfigurationNode(IDE_PREFERENCE_NODE);
		// A missing IDE node or value counts as 0, which never forces a refresh.
		long refreshAll = ideNode == null ? 0 : ideNode.getLong(PREF_REFRESH_ALL, 0);
		// For example, with refreshAll written at 100 and this registry last loaded at 50, 100 >
		// 50 forces a refresh. Once it is loaded at 150, later starts see 100 < 150 and use the
		// cache again.
		boolean refresh = node.getBoolean(PREF_REFRESH, false) || refreshAll > node.getLong(PREF_LOADED, 0);
		// The refresh flag is cleared and the load time stamped before reading, so a refresh
		// request applies to one start only, even if reading then fails.
		node.remove(PREF_REFRESH);
		node.putLong(PREF_LOADED, System.currentTimeMillis());
		flush(node);
		String data = node.get(PREF_DESCRIPTORS, null);
		// compatibilityInput is already set, so it still filters later contributions and detection
		// when nothing is restored.
		if (refresh || data == null) {
			return;
		}
		Collection<? extends MDescriptor> models;
		try {
			models = getPersistence().readDescriptors(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
		} catch (IOException | RuntimeException e) {
			reporter.logError("Could not read the stored descriptors of " + this, e); //$NON-NLS-1$
			return;
		}
		for (MDescriptor model : models) {
			T desc;
			try {
				desc = createDescriptor(model);
			} catch (RuntimeException e) {
				reporter.logError("Could not restore descriptor " + model.getId(), e); //$NON-NLS-1$
				continue;
			}
			if (isAcceptable(desc)) {
				// The stored core.detected property tells detected models from transient ones;
				// without it, a restored detected descriptor would turn transient.
				put(desc, model.getProperties().containsKey(DETECTED_FLAG) ? Origin.DETECTED : Origin.TRANSIENT);
				// Set only when something was accepted; a cache holding only transient descriptors
				// counts as well.
				loadedFromCache = true;
			}
		}
		if (loadedFromCache) {
			// Marking detection done makes the restored descriptors stand in for the detectors'
			// results.
			detectionSynced = true;
		}
	}

	/**
	 * Makes the next start ignore the descriptors this registry persisted.
	 */
	public void refreshNextStartup() {
		Preferences node = getPreferenceNode();
		if (node != null) {
			node.putBoolean(PREF_REFRESH, true);
			flush(node);
		}
	}

	/**
	 * Stores the detected and transient descriptors the config asks to persist.
	 */
	protected synchronized void savePrefs() {
		// Returns before touching preferences when the config persists neither kind.
		if (!config.isPersistDetectedDescriptors() && !config.isPersistTransientDescriptors()) {
			return;
		}
		Preferences node = getPreferenceNode();
		if (node == null) {
			return;
		}
		List<MDescriptor> models = new ArrayList<MDescriptor>();
		for (Map.Entry<String, T> ent : descriptors.entrySet()) {
			Origin origin = origins.get(ent.getKey());
			// Contributed descriptors and keys without an origin are never written.
			boolean persist = origin == Origin.DETECTED ? config.isPersistDetectedDescriptors()
					: origin == Origin.TRANSIENT && config.isPersistTransientDescriptors();
			if (persist && ent.getValue() instanceof BaseDescriptor) {
				models.add(((BaseDescriptor) ent.getValue()).getModel());
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies are written because adding a model to the XMI resource's contents would take
			// it out of its current container or resource.
			getPersistence().writeDescriptors(out, EcoreUtil.copyAll(models));
			// The whole stored list is replaced on every save.
			node.put(PREF_DESCRIPTORS, out.toString(StandardCharsets.UTF_8));
			flush(node);
		} catch (IOException | RuntimeException e) {
			reporter.logError("Could not store the descriptors of " + this, e); //$NON-NLS-1$
		}
	}

	/**
	 * @return false to keep the descriptor out of the registry; by default a descriptor needs an id
	 */
	protected boolean verifyDescriptor(T desc) {
		// Any runtime exception thrown here is caught by isAcceptable and treated as a rejection.
		return desc != null && !TextUtils.isEmpty(desc.getId());
	}

	/**
	 * @return true if the descriptor is compatible with the grammar given as compatibility input
	 */
	public boolean isDescriptorCompatible(String compatGrammar, IDescriptor desc) {
		// With this default, isAcceptable accepts every descriptor that passes verifyDescriptor.
		return true;
	}

	/**
	 * @return the key of this registry's grammar in the compatibility input, or null
	 */
	public String getCompatibilityInputKey() {
		// A null key turns off compatibility filtering in isAcceptable.
		return null;
	}

	/**
	 * Answers {@link IDescriptorCompatibilityAdapter} with
	 * {@link #createDescriptorCompatibilityAdapter()}, and any type this registry is.
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		if (IDescriptorCompatibilityAdapter.class.equals(adapter)) {
			return createDescriptorCompatibilityAdapter();
		}
		// Any other adapter is answered only when this registry already implements it.
		return adapter.isInstance(this) ? this : null;
	}

	protected IDescriptorCompatibilityAdapter<T> createDescriptorCompatibilityAdapter() {
		return new BaseDescriptorCompatibilityAdapter<T>(config.getDescriptorInterface());
	}

	private boolean isAcceptable(T desc) {
		try {
			if (!verifyDescriptor(desc)) {
				return false;
			}
		} catch (RuntimeException e) {
			reporter.logError("Invalid descriptor " + desc, e); //$NON-NLS-1$
			return false;
		}
		String key = getCompatibilityInputKey();
		// For example, with compatibility input {"part": "ALL"} and key "part", the grammar is
		// "ALL"; a missing key or map gives null.
		String grammar = compatibilityInput == null || key == null ? null : compatibilityInput.get(key);
		// A null or empty grammar accepts every verified descriptor.
		return grammar == null || grammar.isEmpty() || isDescriptorCompatible(grammar, desc);
	}

	private void put(T desc, Origin origin) {
		String key = getKey(desc);
		if (desc instanceof BaseDescriptor) {
			((BaseDescriptor) desc).setRegistry(this);
			// The flag is kept in step with the origin, so savePrefs output and loadPrefs agree
			// about which descriptors were detected.
			if (origin == Origin.DETECTED) {
				((BaseDescriptor) desc).getModel().getProperties().put(DETECTED_FLAG, Boolean.TRUE.toString());
			} else {
				((BaseDescriptor) desc).getModel().getProperties().removeKey(DETECTED_FLAG);
			}
		}
		T old = descriptors.put(key, desc);
		origins.put(key, origin);
		nameIndex = null;
		// Replacing an entry fires a removal for the old instance and then an addition. Putting
		// the same instance again fires only the addition.
		if (old != null && old != desc) {
			fire(old, false);
		}
		fire(desc, true);
	}

	private void removeAll(Origin origin) {
		for (Iterator<Map.Entry<String, T>> it = descriptors.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, T> ent = it.next();
			// Keys with no recorded origin are never matched.
			if (origins.get(ent.getKey()) == origin) {
				it.remove();
				nameIndex = null;
				origins.remove(ent.getKey());
				fire(ent.getValue(), false);
			}
		}
	}

	private static String getKey(IDescriptor desc) {
		// For example, id "a" and name "b" give "a\nb"; a null id or name appears as "null" in the
		// key.
		return desc.getId() + '\n' + desc.getName();
	}

	private void fire(T desc, boolean added) {
		RegistryEvent<T> event = new RegistryEvent<T>(this, desc, added);
		for (IRegistryListener<T> listener : listeners) {
			// A failing listener is logged so the rest are still notified. Events from the
			// synchronized methods fire while the registry lock is held.
			try {
				listener.eventFired(event);
			} catch (RuntimeException e) {
				reporter.logError("Registry listener failed", e); //$NON-NLS-1$
			}
		}
	}

	@SuppressWarnings("unchecked")
	private T[] toArray(Collection<T> descs) {
		// The component type comes from the config, so even an empty collection yields an array of
		// the descriptor interface.
		return descs.toArray((T[]) Array.newInstance(config.getDescriptorInterface(), descs.size()));
	}

	private IDescriptorsPersistence getPersistence() {
		IDescriptorsPersistence persistence = config.getDescriptorsPersistence();
		// Falls back to the XMI format when the config names no persistence.
		return persistence != null ? persistence : XMI_PERSISTENCE;
	}

	/**
	 * @return the node below the bundle's configuration node named by the preference scope, or
	 *         null if nothing is stored for this registry
	 */
	private Preferences getPreferenceNode() {
		String scope = config.getPreferenceScope();
		// Test mode, a missing scope or a missing bundle id turns off all persistence.
		if (config.isTestMode() || scope == null || config.getBundleId() == null) {
			return null;
		}
		Preferences node = getConfigurationNode(config.getBundleId());
		if (node != null) {
			// For example, scope "registries/parts" gives the node bundle/registries/parts. Empty
			// segments from leading or doubled slashes are skipped.
			for (String segment : scope.split("/")) { //$NON-NLS-1$
				if (!segment.isEmpty()) {
					node = node.node(segment);
				}
			}
		}
		return node;
	}

	private static Preferences getConfigurationNode(String name) {
		// Null when the platform is not running, so every caller skips persistence.
		return Platform.isRunning() ? ConfigurationScope.INSTANCE.getNode(name) : null;
	}

	private static void flush(Preferences node) {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			reporter.logError("Could not save registry preferences", e); //$NON-NLS-1$
		}
	}

	/**
	 * Stores descriptor models as XMI.
	 */
	private static final IDescriptorsPersistence XMI_PERSISTENCE = new IDescriptorsPersistence() {

		@Override
		public void writeDescriptors(OutputStream stream, Collection<? extends MDescriptor> descs) throws IOException {
			// The URI only names the resource; the data goes to the given stream.
			Resource resource = new XMIResourceImpl(URI.createURI("descriptors.xmi")); //$NON-NLS-1$
			resource.getContents().addAll(descs);
			resource.save(stream, null);
		}

		@Override
		public Collection<? extends MDescriptor> readDescriptors(InputStream stream) throws IOException {
			// the IDE model must be registered before its objects are read
			IDEModelPackage.eINSTANCE.eClass();
			Resource resource = new XMIResourceImpl(URI.createURI("descriptors.xmi")); //$NON-NLS-1$
			resource.load(stream, null);
			List<MDescriptor> descs = new ArrayList<MDescriptor>();
			for (EObject obj : resource.getContents()) {
				// Objects of other types in the stored data are skipped.
				if (obj instanceof MDescriptor) {
					descs.add((MDescriptor) obj);
				}
			}
			return descs;
		}
	};

}
