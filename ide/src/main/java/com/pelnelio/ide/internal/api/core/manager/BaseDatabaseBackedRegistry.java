/*
 * Registry whose descriptors come from EMF resources, kept as a map from database URI to
 * contributor id. Registering or removing a database calls contributionsChanged. syncContributions
 * then reads every database through doLoadDatabase and registers each descriptor built from it.
 * findCompatibleDescriptor adds lookup by id and version on top of the plain lookup by id. The map
 * and the fetch are guarded by this object's monitor.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.osgi.framework.Version;

/**
 * Registry fed by databases: EMF resources, each given by a URI, whose descriptor models become
 * descriptors. The databases are read again on the first use after one is added or removed.
 */
public abstract class BaseDatabaseBackedRegistry<T extends IDescriptor> extends BaseRegistry<T> implements IDatabaseBackedRegistry<T> {

	/**
	 * Keeps insertion order, so databases are read, and their descriptors registered, in the order
	 * they were added.
	 */
	private final Map<URI, String> databases = new LinkedHashMap<URI, String>();

	protected BaseDatabaseBackedRegistry(IDatabaseBackedRegistryConfig<T> config) {
		super(config);
	}

	@Override
	public synchronized void registerDatabase(URI uri, String contributorId) {
		// Registering the same URI again replaces its contributor id and keeps its place in the
		// order.
		databases.put(uri, contributorId);
		contributionsChanged(false);
	}

	@Override
	public synchronized void removeDatabase(URI uri) {
		if (databases.containsKey(uri)) {
			databases.remove(uri);
			contributionsChanged(false);
		}
	}

	@Override
	public synchronized URI[] getAllDatabases() {
		return databases.keySet().toArray(new URI[databases.size()]);
	}

	@Override
	protected void syncContributions() throws Exception {
		fetchDescriptorsFromDatabases();
	}

	/**
	 * Reads every database with {@link #doLoadDatabase(URI)}; a database that cannot be read is
	 * logged and skipped. Descriptors get the database's contributor as providing bundle and the
	 * database URI as base URI.
	 */
	protected synchronized void fetchDescriptorsFromDatabases() throws Exception {
		// The loop runs over a copy, so a database added or removed while descriptors are being
		// registered does not disturb it.
		for (Map.Entry<URI, String> db : new ArrayList<Map.Entry<URI, String>>(databases.entrySet())) {
			List<T> descs;
			try {
				descs = doLoadDatabase(db.getKey());
			} catch (Exception e) {
				reporter.logError("Could not read database " + db.getKey(), e); //$NON-NLS-1$
				// One unreadable database does not stop the others from loading.
				continue;
			}
			for (T desc : descs) {
				if (desc instanceof BaseDescriptor) {
					BaseDescriptor bdesc = (BaseDescriptor) desc;
					if (db.getValue() != null) {
						bdesc.setProvidingBundleId(db.getValue());
					}
					// A base URI the descriptor already has is kept; only a missing one is set to
					// the database's URI.
					if (bdesc.getBaseURI() == null) {
						bdesc.setBaseURI(db.getKey());
					}
				}
				registerContributedDescriptor(desc);
			}
		}
	}

	/**
	 * Loads the resource at the URI through an EMF resource set, whose resource factory registry
	 * chooses the factory by file extension, and creates a descriptor for each outermost
	 * descriptor model in it.
	 */
	protected List<T> doLoadDatabase(URI uri) throws Exception {
		// The second argument makes EMF load the resource on demand; a load failure throws and is
		// handled by the caller.
		Resource resource = new ResourceSetImpl().getResource(org.eclipse.emf.common.util.URI.createURI(uri.toString()), true);
		List<T> descs = new ArrayList<T>();
		for (TreeIterator<EObject> it = resource.getAllContents(); it.hasNext();) {
			EObject obj = it.next();
			if (obj instanceof MDescriptor) {
				descs.add(createDescriptor((MDescriptor) obj));
				// Pruning skips this model's contents, so descriptor models nested inside it do
				// not become separate descriptors.
				it.prune();
			}
		}
		return descs;
	}

	/**
	 * Finds the descriptor with the id. Failing that, an id of the form "id:version" finds a
	 * descriptor whose id or name is "id" or whose id starts with "id:": the one with that version,
	 * else the highest version with the same major version that is not lower; descriptors without
	 * version come last. Without a version the highest version is taken.
	 */
	public T findCompatibleDescriptor(String id) {
		T found = findDescriptor(id);
		if (found != null || id == null) {
			return found;
		}
		// The last colon splits off the version, so an id that itself holds colons keeps them in
		// the base.
		int colon = id.lastIndexOf(':');
		String base = colon < 0 ? id : id.substring(0, colon);
		Version wanted = null;
		if (colon >= 0) {
			try {
				wanted = Version.parseVersion(id.substring(colon + 1));
			} catch (IllegalArgumentException e) {
				// A suffix that is not a version gives no match.
				return null;
			}
		}
		T best = null;
		for (T desc : getAllDescriptors()) {
			String descId = desc.getId();
			if (!base.equals(descId) && !base.equals(desc.getName()) && (descId == null || !descId.startsWith(base + ':'))) {
				continue;
			}
			Version version = desc.getVersion();
			// For "foo:2.1.0", version 2.1.0 is returned at once, while 2.0.0 (lower) and 3.0.0
			// (other major version) are skipped. 2.3.0 remains a candidate, and a descriptor
			// without a version is also kept.
			if (wanted != null && version != null) {
				if (version.equals(wanted)) {
					return desc;
				}
				if (version.getMajor() != wanted.getMajor() || version.compareTo(wanted) < 0) {
					continue;
				}
			}
			// A null version loses to any real version, so a descriptor without a version is
			// chosen only when no candidate has one.
			if (best == null || compareVersions(version, best.getVersion()) > 0) {
				best = desc;
			}
		}
		return best;
	}

	private static int compareVersions(Version a, Version b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return a.compareTo(b);
	}

	/**
	 * Also forgets all databases.
	 */
	@Override
	public synchronized void resetRegistry() {
		// The databases are cleared before the base reset runs.
		databases.clear();
		super.resetRegistry();
	}

}
