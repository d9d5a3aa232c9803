package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URICacheUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * A special engine for deep-diving into Eclipse IUs.
 * The Eclipse IUs are typically converted to Installable Units, and this is where we get very dirty.
 * We know we have a top-level IU, which has artifacts, such as the org.eclipse.equinox.launcher. But we
 * also know that we are looking for "Eclipse Launcher executable" for Windows.
 *  
 * A visitor might do really interesting things. Excellent example is computing the download and disk-space
 * usage.   
 */
public class IUVisitorEngine {
	
	/**
	 * The metadata manager resolves the requirements of group IUs. The artifact manager supplies
	 * the repositories searched for artifacts.
	 */
	private IMetadataRepositoryManager		metaMgr;
	private IArtifactRepositoryManager		artMgr;
	
	private URI[]					artRepoURIs;
	/**
	 * Holds only repositories that loaded in the constructor. Nothing adds to it afterwards.
	 */
	private List<IArtifactRepository>	artRepos = new ArrayList<IArtifactRepository>();

	/**
	 * Cached block size in bytes. 0 means not measured; a failed measurement leaves 0, so the next
	 * call measures again.
	 */
	private int		blockSize;

	/**
	 * Catching this in accept ends the loop over repositories early.
	 */
	private static class LocatedException extends Exception {
		private static final long serialVersionUID = 1L;
	};
	
	public IUVisitorEngine(IProvisioningAgent agent, IProgressMonitor monitor) {
		metaMgr = (IMetadataRepositoryManager)agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		artMgr = (IArtifactRepositoryManager)agent.getService(IArtifactRepositoryManager.SERVICE_NAME);
		
		artRepoURIs = artMgr.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
		// One tick per known repository; each load gets its own sub-monitor.
		monitor.beginTask("", artRepoURIs.length);
		for (URI u : artRepoURIs) {
			try {
				// A repository that fails to load is skipped. Cancellation stops loading but keeps
				// the repositories already loaded.
				IArtifactRepository ar = artMgr.loadRepository(u, new SubProgressMonitor(monitor, 1));
				artRepos.add(ar);
			}
			catch (ProvisionException e) {
				
			}
			catch (OperationCanceledException e) {
				break;
			}
		}
		monitor.done();
	}
	
	/**
	 * Cancellation is checked after each repository and is thrown to the caller, not caught here.
	 */
	public void accept(IInstallableUnit iu, IProgressMonitor monitor, IIUVisitor visitor) {
		monitor.beginTask("", artRepos.size());
		for (IArtifactRepository ar : artRepos) {
			try {
				accept(visitor, iu, ar, new SubProgressMonitor(monitor, 1));
				if (monitor.isCanceled())
					throw new OperationCanceledException();
			}
			catch (LocatedException e) {
				break;
			}
		}
		monitor.done();
	}
	
	/**
	 * Uses the first repository that has a descriptor for the key, and that repository's first
	 * descriptor. Returns null when no loaded repository has one.
	 */
	public IIUVisitor.ArtifactInfo fetchLocationAndSize(IProvidedCapability cap, IArtifactKey key) {
		for (IArtifactRepository ar : artRepos) {
			IArtifactDescriptor[] descriptors = ar.getArtifactDescriptors(key);
			if (descriptors.length > 0) {
				IArtifactDescriptor desc = descriptors[0];

				// First candidate facility is to read the 'download.size' property.
				long downloadExpectedSize = -1;
				String expSizeStr = desc.getProperties().get("download.size");
				if (!TextUtils.isEmpty(expSizeStr)) {
					try {
						// A malformed value leaves -1, which means unknown.
						downloadExpectedSize = Long.valueOf(expSizeStr);
					} catch (NumberFormatException e) {
					}
				}

				// Disk usage comes from the 'artifact.size' property.
				long diskExpectedSize = -1;
				expSizeStr = desc.getProperties().get("artifact.size");
				if (!TextUtils.isEmpty(expSizeStr)) {
					try {
						diskExpectedSize = Long.valueOf(expSizeStr);
					} catch (NumberFormatException e) {
					}
				}
				
				if (diskExpectedSize < downloadExpectedSize) {
					// Missing or too small disk size: estimate it from the download size,
					// accounting for disk block overhead.
					diskExpectedSize = extrapolateDiskSize(downloadExpectedSize);
				}

				return new IIUVisitor.ArtifactInfo(ar, cap, desc, downloadExpectedSize, diskExpectedSize);
			}
		}
		
		return null;
	}
	
	/**
	 * Estimates the disk space needed to store the given number of bytes, assuming roughly
	 * one file per 4K of data, each wasting half a disk block on average, plus the slack
	 * of the last block.
	 * @param sizeInBytes the estimated download size.
	 * @return assumed amount of estimated disk space required to store the bits.
	 */
	private long extrapolateDiskSize(long sizeInBytes) {
		// Example with a 4096-byte block: 10000 bytes gives 2 files, overhead 4096*2/2 + (4096 -
		// 1808) = 6384, total 16384. An exact multiple of the block size still adds one full
		// block.
		int estFiles = (int)(sizeInBytes / 4096);
		int blockSize = getDiskBlockSize();
		if (blockSize == 0)
			return sizeInBytes;
		long estOverheadSpace = (long)blockSize*estFiles/2L + (blockSize - (sizeInBytes % blockSize));
		return sizeInBytes + estOverheadSpace;
	}
	
	/**
	 * Measures the file system block size by writing a small temporary file into the
	 * configuration location and comparing the free space before and after.
	 */
	private int getDiskBlockSize() {
		// Measured only once and then reused.
		if (blockSize == 0) {
			try {
				File dir = new File(URIUtils.createAbsoluteURI(Platform.getConfigurationLocation().getURL().toString()));
				File f = new File(dir, "__temp__");
				long basicSize = dir.getFreeSpace();
				long freeSpace = dir.getFreeSpace();;
				FileOutputStream os = new FileOutputStream(f);
				os.write(new byte[]{1,2,3});
				os.close();
				basicSize = dir.getFreeSpace();
				long actualSize = dir.getFreeSpace();
				f.delete();
				// Uses the change in free space minus the 3 bytes written, floored at 512 and
				// rounded down to a power of two. For example, a drop of 4096 gives |-4096 - 3| =
				// 4099, which becomes 4096.
				long diff = Math.abs((actualSize - freeSpace) - 3);
				if (diff < 512)
					diff = 512;
				blockSize = (int) Long.highestOneBit(diff);
			} catch (IOException e1) {
				Activator.reporter.logError("failed to make temp file", e1);
			}
		}
		return blockSize;
	}
	
	public File fetchContents(IIUVisitor.ArtifactInfo info, IProgressMonitor monitor) {
		if (info == null)
			return null;

		monitor.beginTask("", artRepos.size() + 100);
		File tempFile = URICacheUtils.checkCachedFile(info.desc.getArtifactKey().toExternalForm());
		// Reuses the cached file if it exists, and if its length matches the download size when
		// that size is known. With an unknown size (-1), any length is accepted.
		if (!tempFile.exists() || (info.downloadSize >= 0 && tempFile.length() != info.downloadSize)) {
			BufferedOutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(tempFile));
				IStatus status = info.repo.getArtifact(info.desc, os, new SubProgressMonitor(monitor, 100));
				os.close();
				os = null;
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					Activator.reporter.logError("Failed to fetch " + info.desc, status.getException());
					tempFile.delete();
					tempFile = null;
				}
			} catch (IOException e) {
				Activator.reporter.logError("Failed to fetch " + info.desc, e); 
				if (os != null) {
					try {
						os.close();
					} catch (IOException e2) {
					}
				}
				tempFile.delete();
				tempFile = null;
			}			
		}
		monitor.done();
		return tempFile;
	}
	
	private void accept(IIUVisitor visitor, IInstallableUnit iu, IArtifactRepository ar, IProgressMonitor monitor) throws LocatedException {
		// A group IU has no artifacts of its own, so its requirements are resolved and each
		// matching IU is visited.
		if ("true".equals(iu.getProperty("org.eclipse.equinox.p2.type.group"))) {
			for (IRequirement req : iu.getRequirements()) {
				IQuery<IInstallableUnit> query = QueryUtil.createMatchQuery(req.getMatches());
				Set<IInstallableUnit> rius = metaMgr.query(query, new NullProgressMonitor()).toSet();

				for (IInstallableUnit riu : rius) {
					// Nested groups are skipped, so only one level of group is expanded.
					if ("true".equals(riu.getProperty("org.eclipse.equinox.p2.type.group")))
						continue;
					accept(visitor, riu, ar, monitor);
				}
			}
		}
		else {
			// Each artifact is reported once per provided capability, so the visitor sees which
			// capability it came through.
			for (IProvidedCapability cap : iu.getProvidedCapabilities()) {
				for (IArtifactKey key : iu.getArtifacts()) {
					IIUVisitor.ArtifactInfo info = fetchLocationAndSize(cap, key);
					if (info != null && info.repo == ar) {
						visitor.visitArtifact(key, info);
					}
				}
			}			
		}
	}
}
