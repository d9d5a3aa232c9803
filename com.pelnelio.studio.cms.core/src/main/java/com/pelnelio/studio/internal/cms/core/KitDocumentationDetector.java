/*
 * Finds kitdocs.xml files for content-item detection. In a development launch, the search roots
 * are the matching documentation feature projects of the workspace. Otherwise the single root is
 * the install path. Each root's "doc" folder is searched recursively. Failures are logged rather
 * than thrown, so a partial list can still be returned.
 */
package com.pelnelio.studio.internal.cms.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.studio.internal.api.cms.core.BaseContentItemsDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class KitDocumentationDetector extends BaseContentItemsDetector {
	
	public KitDocumentationDetector() {
		super ("Scanning kit documents...");
	}
	
	@Override
	protected List<IPath> gatherXMLPaths() {
		List<IPath> xmlPaths = new ArrayList<>();

		try {
			if (DevModeUtils.isPlatformPDELaunch()) {
				// in a development launch, use the documentation feature projects of the workspace
				for (String project : DevModeUtils.getProjectMap().keySet()) {
					// Only projects starting with com.pelnelio.si or com.pelnelio.ffd that contain
					// ".doc." and end in "-feature" are searched.
					if ((project.startsWith("com.pelnelio.si") || project.startsWith("com.pelnelio.ffd")) && project.contains(".doc.") && project.endsWith("-feature")) {
						// The project map gives the project's location, which becomes a search
						// root.
						xmlPaths.add(DevModeUtils.getProjectMap().get(project));
					}
				}
			} else {
				xmlPaths.add(DevUtils.getInstallPath());
			}
		} catch (Exception e) {
			// Roots gathered before the failure are still scanned below.
			Activator.reporter.logException(e);
		}
		return getXMLFiles(xmlPaths);
	}
	
	protected List<IPath> getXMLFiles(List<IPath> xmlPaths) {
		List<IPath> xmlFiles = new ArrayList<>();
		for (IPath path : xmlPaths) {
			try {
				// For example, the root /opt/app is searched under /opt/app/doc.
				recursivelyFindXMLFiles(path.append("doc").toFile(), xmlFiles, "kitdocs.xml");
			} catch (Exception e) {
				// Because the catch is inside the loop, an error in one root is logged and the
				// remaining roots are still scanned.
				Activator.reporter.logError("Error looking for kits.xml files in " + path.toOSString(), e);
			}
		}
		return xmlFiles;
	}

}
