package com.pelnelio.studio.internal.api.installer.core;

import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;

/**
 * Visitor interface for IU and Artifact deep-dive.
 */
public interface IIUVisitor {
	
	/**
	 * IUVisitorEngine passes the artifact key as context.
	 */
	public void visitArtifact(Object context, ArtifactInfo info);
	
	/**
	 * Information structure for a complete artifact record.
	 * Include the repository, within which you can lookup more metadata.
	 * Also indicates provide capability for which this artifact was detected. What is most interesting here is the namespace.
	 * Then include both the 'download' size and 'disk usage size'.
	 */
	public class ArtifactInfo {
		/**
		 * IUVisitorEngine passes -1 for a size it could not read. It may replace the disk size
		 * with an estimate from the download size.
		 */
		public ArtifactInfo(IArtifactRepository artRepo, IProvidedCapability capability, IArtifactDescriptor artDesc, long downloadSize, long diskSize) {
			this.repo = artRepo;
			this.cap = capability;
			this.desc = artDesc;
			this.downloadSize = downloadSize;
			this.diskSize = diskSize;
		}
		public IArtifactRepository repo;
		public IArtifactDescriptor desc;
		public IProvidedCapability cap;
		public long downloadSize;
		public long diskSize;
	}
}
