package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * Part stage of the metadata update. fetchCurrentState snapshots the live part manager,
 * fetchMetadata fills the updater's separate manager, and detectDiffs reports parts added and
 * removed between them.
 */
@SuppressWarnings("restriction")
public class PartMetadataUpdaterHandler extends BaseMetadataUpdaterStage {

	private final IPartManager oldPartMgr;
	private final IPartManager newPartMgr;
	private String[] originalIds;
	private IPartDescriptor[] originalDescriptors;

	public PartMetadataUpdaterHandler(SLSMetadataUpdater updater) {
		super(updater);
		this.oldPartMgr = Part.manager();
		this.newPartMgr = updater.getNewPartManager();
	}

	@Override
	public String getNamespace() {
		return "com.pelnelio.ide.p2.part.metadata";
	}

	/**
	 * This method is used to save the current "state" of the parts as they
	 * exist before the updates are pulled from the repos. Once an update is
	 * applied, the part registry will be updated with the new state of the
	 * parts. The saved state allows us to compute which changes were made
	 * along the way from old to new.
	 */
	@Override
	public void fetchCurrentState(IProgressMonitor monitor) {
		originalIds = oldPartMgr.getAllDescriptorIds();
		// The snapshot is taken before fetchMetadata resets and refills the new manager.
		originalDescriptors = oldPartMgr.findAllDescriptorsFor(originalIds);
	}

	protected Map<URI, String> fetchPartDatabaseURIs(Collection<IInstallableUnit> ius, IProgressMonitor monitor) {
		Map<URI, String> uris = new HashMap<URI, String>();

		monitor.beginTask("Downloading part metadata", ius.size());
		
		for (IInstallableUnit iu : ius) {
			// Collect the part databases contributed by this IU.
			MetadataUtils.peekForExtensions(agent, uris, iu, ".parts", new SubProgressMonitor(monitor, 1));
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}

		monitor.done();

		return uris;
	}

	@Override
	public void fetchMetadata(Collection<IInstallableUnit> ius, IProgressMonitor monitor) {
		if (SLSMetadataUpdater.DEBUG) {
            System.out.println("\nStarting Part Update Check");
            System.out.println("Part Databases Before Update:\n\t" + TextUtils.catenateStrings(oldPartMgr.getAllDatabases(), "\n\t"));
		}
	    Map<URI,String> dbs = fetchPartDatabaseURIs(ius, monitor);
		if (SLSMetadataUpdater.DEBUG) {
            System.out.println("Part Databases After Update:\n\t" + TextUtils.catenateStrings(dbs.keySet(), "\n\t"));
		}
		
		// populate the new registry from the fetched databases
		newPartMgr.resetRegistry();
        for (Map.Entry<URI,String> ent : dbs.entrySet()) {
            newPartMgr.registerDatabase(ent.getKey(), ent.getValue());
        }
        try {
			// Passes the old manager's descriptors for all its parts to the new manager. A
			// CoreException is only printed, and the databases registered above stay in place.
			newPartMgr.enable(oldPartMgr.getAllDescriptorsFor(oldPartMgr.getAll()));
		} catch (CoreException e) {
			e.printStackTrace();
		}                
	}

	@Override
	public void detectDiffs(PackageUpdatesInfo updatesInfo) {
		IPartDescriptor[] currentDescriptors = newPartMgr.getAllDescriptors();

		Arrays.sort(originalIds);
		// Sorted in place, so the descriptors must be mutually Comparable.
		Arrays.sort(currentDescriptors);

		if (SLSMetadataUpdater.DEBUG) {
			System.out.println("Original Part Descriptors:\n\t" + TextUtils.catenateStrings(originalDescriptors, "\n\t"));
			System.out.println("Part Descriptors After Update:\n\t" + TextUtils.catenateStrings(currentDescriptors, "\n\t"));
		}

		//
		// Perform deltas for Part changes
		//
		
		Pair<IPartDescriptor[], IPartDescriptor[]> diffs = InstallerUtils.getDescriptorDiffs(IPartDescriptor.class, originalDescriptors, currentDescriptors);
		// Unlike packages, new and removed parts are reported without waiting for first-time
		// install to complete.
		updatesInfo.getRemovedParts().addAll(Arrays.asList(diffs.first));
		updatesInfo.getNewParts().addAll(Arrays.asList(diffs.second));

        // Requires an entry for this namespace in the updater's map, since a null collection here
        // throws NullPointerException.
        updatesInfo.getNewPartIUs().addAll(updater.getNamespaceToIUsMap().get(getNamespace()));
	}
}
