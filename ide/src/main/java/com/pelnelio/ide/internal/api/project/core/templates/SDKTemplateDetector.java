/*
 * Turns every project file found under each installed SDK's folder into a template descriptor.
 * quickScan walks the SDK folders recursively and parses each match with QuickProjectXMLParser. It
 * then points the descriptor's base URI and project file URI at that file. Directory detection
 * adds nothing.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.ide.internal.api.project.core.model.util.QuickProjectXMLParser;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.FrameworkUtil;

/**
 * Finds the example templates of the installed SDKs: each project file (".slsproj", read with
 * {@link QuickProjectXMLParser}) in an SDK's folder is a template with the project file's fields
 * and properties, whose project file for the built-in IDE is that file.
 */
public class SDKTemplateDetector extends BaseDetector<ITemplateDescriptor> {

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(SDKTemplateDetector.class));

	private static final String PROJECT_FILE_EXTENSION = ".slsproj"; //$NON-NLS-1$

	public SDKTemplateDetector() {
		super("Detecting SDK examples...", ITemplateDescriptor.class); //$NON-NLS-1$
	}

	@Override
	protected void quickScan(List<ITemplateDescriptor> descs, IProgressMonitor monitor, String partId) {
		for (ISDKDescriptor sdk : SDK.manager().getAllDescriptors()) {
			IPath folder = sdk.getInstallationPath();
			// SDKs without an installation path are skipped.
			if (folder != null) {
				findTemplates(descs, folder.toFile());
			}
		}
	}

	/**
	 * Templates come only from the installed SDKs.
	 */
	@Override
	protected boolean detectInDirectory(List<ITemplateDescriptor> descs, File dir) {
		return false;
	}

	private void findTemplates(List<ITemplateDescriptor> descs, File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable folder, which quietly ends that
		// branch.
		if (files == null) {
			return;
		}
		// Sorting keeps the order of the found templates the same from scan to scan, instead of
		// following the file system's listing order.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				findTemplates(descs, file);
			} else if (file.getName().endsWith(PROJECT_FILE_EXTENSION)) {
				try {
					TemplateDescriptor template = new TemplateDescriptor(new QuickProjectXMLParser().parseSlsProj(file));
					// the template's relative addresses are relative to its project file
					template.setBaseURI(file.toURI());
					template.setProperty(TemplateProperties.SupportedIDEs.SIMPLICITY.PROPERTY_PROJECT_FILE_URI, file.toURI());
					descs.add(template);
				} catch (CoreException e) {
					reporter.logException(e);
				}
			}
		}
	}
}
