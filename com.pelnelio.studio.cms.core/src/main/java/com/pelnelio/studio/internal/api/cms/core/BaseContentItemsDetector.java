/*
 * Builds content-item descriptors from XML definition files during the detector's quick scan.
 * Subclasses supply the file list through gatherXMLPaths, usually with the helpers here that
 * either search a root folder for a given file name or wrap one known path. quickScan turns each
 * existing file into descriptors through createDescriptors. Directory detection adds nothing.
 */
package com.pelnelio.studio.internal.api.cms.core;

import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.studio.internal.cms.core.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

abstract public class BaseContentItemsDetector extends BaseDetector<IContentItemDescriptor> implements IContentItemsDetector {
	
	
	public  BaseContentItemsDetector(String scanLabel) {
		super(scanLabel, IContentItemDescriptor.class);
	}
	
	public BaseContentItemsDetector() {
		this("Scanning content...");
	}

	
	@Override
	protected boolean detectInDirectory(List<IContentItemDescriptor> descs, File dir) {
		// no detection of root level content items
		return false;
	}
	

	@Override
	protected void quickScan(List<IContentItemDescriptor> descs, IProgressMonitor monitor, String partId) {
		List<IPath> xmlFiles = gatherXMLPaths();
		for (IPath xmlFile : xmlFiles) {
			try {
				// Listed paths that do not exist are skipped silently, so subclasses may return
				// paths that might not be present.
				if (xmlFile.toFile().exists()) {
					descs.addAll(createDescriptors(xmlFile.toFile()));
				}
			} catch (Exception e) {
				// The exception is caught per file, so one malformed definition is logged and the
				// remaining files are still scanned.
				Activator.reporter.logException(e);
			}
		}
	}
	
	
	/**
	 * Subclasses can override this to build their own descriptor type; by default it delegates to
	 * the shared XML import, which returns an empty list when loading fails.
	 */
	protected List<IContentItemDescriptor> createDescriptors(File itemFile) {
		return ContentManagementUtils.createDescriptorsFromFile(itemFile);
	}


	/**
	 * Override this to supply a list of xml definition file paths.
	 */
	abstract protected List<IPath> gatherXMLPaths();

	
	/**
	 * A null root gives an empty list rather than an exception. Every file with exactly this name
	 * anywhere under the root is collected.
	 */
	protected List<IPath> singleRootPathHelper(String fileName, IPath rootPath) {
		List<IPath> descs = new ArrayList<IPath>();
		if (rootPath != null) {
			recursivelyFindXMLFiles(rootPath.toFile(), descs, fileName);
		}
		return descs;
	}
	
	protected List<IPath> singleXMLPathHelper(IPath xmlFilePath) {
		return Arrays.asList(xmlFilePath);
	}
	
	/**
	 * rootPath is dereferenced here, so unlike singleRootPathHelper a null root throws a
	 * NullPointerException.
	 */
	protected List<IPath> singleXMLPathHelper(String xmlRelativePath, IPath rootPath) {
		return singleXMLPathHelper(rootPath.append(xmlRelativePath));
	}
	
	
	/**
	 * Depth-first walk that appends absolute paths to xmlFiles. The name match is exact and
	 * case-sensitive. The order follows File.listFiles, which the platform does not guarantee.
	 */
	protected void recursivelyFindXMLFiles(File root, List<IPath> xmlFiles, String fileName) {
		if (root == null || !root.isDirectory()) {
			return;
		}
		for (File file : root.listFiles()) {
			if (file.isFile() && file.getName().equals(fileName)) {
				xmlFiles.add(new Path(file.getAbsolutePath()));
			} else if (file.isDirectory()) {
				recursivelyFindXMLFiles(file, xmlFiles, fileName);
			}
		}
	}

}
