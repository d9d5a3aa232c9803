/*
 * Searches below the doc folder of every root that the kit documentation detector passes to
 * getXMLFiles, and collects each appnotes.xml found there into one list.
 */
package com.pelnelio.studio.internal.cms.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Searches the same roots as the kit detector but collects appnotes.xml files.
 */
public class ApplicationNotesDetector extends KitDocumentationDetector {

	@Override
	protected List<IPath> getXMLFiles(List<IPath> xmlPaths) {
		List<IPath> xmlFiles = new ArrayList<>();
		for (IPath path : xmlPaths) {
			try {
				// A root that fails is logged and skipped, so one unreadable folder does not stop
				// the remaining roots from being searched.
				recursivelyFindXMLFiles(path.append("doc").toFile(), xmlFiles, "appnotes.xml");
			} catch (Exception e) {
				Activator.reporter.logError("Error looking for appnotes.xml files in " + path.toOSString(), e);
			}
		}
		return xmlFiles;
	}

}
