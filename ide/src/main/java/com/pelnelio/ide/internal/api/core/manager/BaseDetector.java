/*
 * Finds descriptors with up to two scans, chosen by the parameters. The quick scan, left to
 * subclasses, covers the known system locations. The full scan walks the directory tree at the
 * given location: it offers each directory to detectInDirectory and goes below only when that
 * returns false. The two scans share the result list and split the progress monitor into two equal
 * parts.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.URIUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Detector with two ways to find descriptors: a quick scan of the known system locations, run when
 * the parameters hold {@value IDetector#QUICK_SCAN_SYSTEM}, and a scan of the directory tree given
 * by {@value IDetector#FULL_SCAN_LOCATION}, where each directory is offered to
 * {@link #detectInDirectory(List, File)} and its sub directories are visited unless that returns
 * true.
 */
public abstract class BaseDetector<T extends IDescriptor> implements IDetector<T> {

	private final String label;

	/**
	 * Needed because of type erasure: it lets the generic list become a correctly typed array.
	 */
	private final Class<T> descriptorClass;

	/**
	 * @param label
	 *            progress label while detecting
	 * @param descriptorClass
	 *            the element type of the returned arrays
	 */
	public BaseDetector(String label, Class<T> descriptorClass) {
		this.label = label;
		this.descriptorClass = descriptorClass;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T[] detectDescriptors(Map<String, Object> parameters, IProgressMonitor monitor) throws CoreException {
		List<T> descs = new ArrayList<T>();
		// Two units, one for each scan; a scan that is not requested leaves its unit unused.
		SubMonitor progress = SubMonitor.convert(monitor, label, 2);
		if (parameters.get(QUICK_SCAN_SYSTEM) != null) {
			// PART_ID must hold a String when present, or the cast fails.
			quickScan(descs, progress.newChild(1), (String) parameters.get(PART_ID));
		}
		// A location that is missing, of an unknown type or unresolvable means no full scan.
		File dir = toDirectory(parameters.get(FULL_SCAN_LOCATION));
		if (dir != null) {
			scanDirectory(descs, dir, progress.newChild(1), new HashSet<String>());
		}
		return descs.toArray((T[]) Array.newInstance(descriptorClass, descs.size()));
	}

	/**
	 * Adds the descriptors found in the known system locations.
	 */
	protected abstract void quickScan(List<T> descs, IProgressMonitor monitor, String partId);

	/**
	 * Adds the descriptors found in the directory.
	 * 
	 * @return true if the directory was handled, so its sub directories are not scanned
	 */
	protected abstract boolean detectInDirectory(List<T> descs, File dir);

	private void scanDirectory(List<T> descs, File dir, IProgressMonitor monitor, Set<String> visited) {
		if (monitor.isCanceled() || !dir.isDirectory()) {
			return;
		}
		try {
			// Canonical paths stop the walk from visiting a folder twice, for example through a
			// symbolic link loop; a path that cannot be made canonical is skipped.
			if (!visited.add(dir.getCanonicalPath())) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		monitor.subTask(dir.getPath());
		// A handled directory ends this branch, so its contents are not searched again.
		if (detectInDirectory(descs, dir)) {
			return;
		}
		File[] children = dir.listFiles();
		// listFiles returns null on an I/O error or a denied folder; that branch is simply
		// skipped.
		if (children != null) {
			for (File child : children) {
				scanDirectory(descs, child, monitor, visited);
			}
		}
	}

	private static File toDirectory(Object location) {
		try {
			if (location instanceof URI) {
				// A relative URI stays relative, and an unresolvable one gives null.
				return URIUtils.toFileWithRelative((URI) location);
			}
		} catch (IOException e) {
			return null;
		}
		if (location instanceof File) {
			return (File) location;
		}
		if (location instanceof IPath) {
			return ((IPath) location).toFile();
		}
		// A String is taken as a plain path; any other type gives null.
		return location instanceof String ? new File((String) location) : null;
	}

}
