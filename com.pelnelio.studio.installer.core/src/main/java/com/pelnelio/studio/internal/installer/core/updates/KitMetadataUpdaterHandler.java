/*
 * Detects kits added or removed by an update. fetchCurrentState saves the current kit descriptors,
 * minus the "none" kit, from the running kit manager. fetchMetadata collects ".kits" database
 * files from the required IUs and loads them into a fresh kit manager supplied by the updater.
 * detectDiffs compares both descriptor sets and writes the results into PackageUpdatesInfo.
 * fetchCurrentState has to run before detectDiffs, since that is the only place
 * originalDescriptors is set.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.Kit;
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

public class KitMetadataUpdaterHandler extends BaseMetadataUpdaterStage {

	/**
	 * The running kit manager, which the update leaves as is and which supplies the "before"
	 * state.
	 */
	private IKitManager oldKitMgr = Kit.manager();
	/**
	 * Manager for the updated state, supplied by the updater and rebuilt in fetchMetadata.
	 */
	private IKitManager newKitMgr;
	private IKitDescriptor[] originalDescriptors;

	public KitMetadataUpdaterHandler(final SLSMetadataUpdater updater) {
		super(updater);
		newKitMgr = updater.getNewKitManager();
	}

	@Override
	public String getNamespace() {
		return "com.pelnelio.ide.p2.kit.metadata";
	}

	@Override
	public void fetchCurrentState(IProgressMonitor monitor) {
		/*
		 * Save original Kit Descriptors in non-updated space here before
		 * updating. We'll compare these with the updated Kit descriptors at the
		 * end of the update.
		 */
		originalDescriptors = oldKitMgr.getAllDescriptors();

		/*
		 * Remove the "none" Kit from that list.
		 */
		originalDescriptors = ArrayUtils.copyAndRemove(originalDescriptors, oldKitMgr.findDescriptor("com.pelnelio.ide.kit.none"));
	}

	/**
	 * Scans each requirement IU for entries ending in ".kits", with one progress unit per IU; the
	 * map goes from database URI to the owning IU's id, so a URI seen twice keeps the last id.
	 */
	protected Map<URI, String> fetchKitDatabaseURIs(Collection<IInstallableUnit> requirements, IProgressMonitor monitor) {
		Map<URI, String> uris = new HashMap<URI, String>();
		monitor.beginTask("Downloading kit metadata", requirements.size());

		for (IInstallableUnit iu : requirements) {
			MetadataUtils.peekForExtensions(agent, uris, iu, ".kits", new SubProgressMonitor(monitor, 1));
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}

		monitor.done();
		return uris;
	}

	@Override
	public void fetchMetadata(Collection<IInstallableUnit> requirements, IProgressMonitor monitor) {
		if (SLSMetadataUpdater.DEBUG) {
			System.out.println("\nStarting Kit Update Check");
			System.out.println("Kit Databases Before Update:\n\t" + TextUtils.catenateStrings(oldKitMgr.getAllDatabases(), "\n\t"));
		}

		Map<URI, String> dbs = fetchKitDatabaseURIs(requirements, monitor);

		if (SLSMetadataUpdater.DEBUG)
			System.out.println("Kit Databases After Update:\n\t" + TextUtils.catenateStrings(dbs.keySet(), "\n\t"));

		// The registry is cleared first so the new manager holds only databases found in this
		// update.
		newKitMgr.resetRegistry();

		// now re-register updated databases
		for (Map.Entry<URI, String> ent : dbs.entrySet()) {
			newKitMgr.registerDatabase(ent.getKey(), ent.getValue());
		}
		// enable the descriptors of all kits known to the original manager
		try {
			// Kits enabled in the running manager are enabled in the new one; a failure here is
			// only printed and does not stop the update.
			newKitMgr.enable(oldKitMgr.getAllDescriptorsFor(oldKitMgr.getAll()));
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void detectDiffs(PackageUpdatesInfo updatesInfo) {
		IKitDescriptor[] currentDescriptors = newKitMgr.getAllDescriptors();

		// Both arrays are sorted in place before the descriptor diff is computed.
		Arrays.sort(originalDescriptors);
		Arrays.sort(currentDescriptors);

		if (SLSMetadataUpdater.DEBUG) {
			System.out.println("Original Kit Descriptors:\n\t" + TextUtils.catenateStrings(originalDescriptors, "\n\t"));
			System.out.println("Kit Descriptors After Update:\n\t" + TextUtils.catenateStrings(currentDescriptors, "\n\t"));
		}

		// The first array of the pair holds descriptors only in the original set (removed kits);
		// the second holds those only in the updated set (new kits).
		Pair<IKitDescriptor[], IKitDescriptor[]> diffs = InstallerUtils.getDescriptorDiffs(IKitDescriptor.class, originalDescriptors, currentDescriptors);
		updatesInfo.getRemovedKits().addAll(Arrays.asList(diffs.first));
		updatesInfo.getNewKits().addAll(Arrays.asList(diffs.second));
		updatesInfo.getNewKitIUs().addAll(updater.getNamespaceToIUsMap().get(getNamespace()));
	}
}
