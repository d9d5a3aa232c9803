/*
 * Holds static helpers that open projects belonging to content items. They look for project files
 * in a subfolder of the item's folder chosen by the IDE id, and for one id they also drop files
 * whose part, kit and toolchain don't resolve to installed ones. The user picks a file in a modal
 * list dialog. A project is then opened either by running a bundled Python script or by starting
 * the IDE's executable as a detached process. Unknown IDE ids throw IllegalArgumentException from
 * the extension and subfolder lookups.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager.IDE;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IDetachedProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.project.core.KitPartUtils;
import com.pelnelio.ide.internal.api.project.core.model.util.QuickProjectXMLParser;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.scripting.core.ScriptUtils;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.dialogs.ListDialog;

public class LauncherProjectUtils {

	/**
	 * Launches an external tool for opening the project
	 */
	public static void openInOtherIDE(IPath projectPath, IDE ide) {
		HostProcessLauncherFactory launcherFactory = new HostProcessLauncherFactory();

		// TODO: IDE Handling
		String executablePath = ide.getExecutablePath().toOSString();

		// TODO: Maybe we need to change the working directory to the project's directory?
		ProcessLauncherParameters params = ProcessLauncherParameters.create(new String[] { executablePath, projectPath.toOSString() });
		try {
			IDetachedProcessLauncher detachedLauncher = launcherFactory.createDetachedProcessLauncher(params);
			// The process is detached, so it is started without waiting for it to finish; no
			// progress is reported.
			detachedLauncher.createDetachedProcess(new NullProgressMonitor());
		} catch (CoreException e) {
			// Shouldn't show a popup each time some strange error occurs. But this should just work,
			// and if not, there is something wrong that the user needs to know about.
			Activator.reporter.logAndShowError("Could not launch process.", e);
		}
	}

	/**
	 * Resolves the bundled script and passes the template id as its only argument. If the script
	 * cannot be resolved, an error dialog naming the template is shown and nothing is run. A
	 * script failure shows the exception's status.
	 */
	public static void launchTemplateProject(ITemplate template) {
		IPath scriptPath;
		try {
			scriptPath = BundleUtils.getBundleContentPath(Activator.getDefault().getBundle(),
					new Path("data/openTemplateProject.py"), null);
		} catch (IOException e) {
			MessageDialog.openError(SWTUtils.getActiveShell(), "Error",
					"Failed to launch script to open project.\n\nOpen in Simplicity IDE: " + template.getName());
			return;
		}

		try {
			ScriptUtils.callScript(scriptPath, new String[] { template.getId() });
		} catch (CoreException e) {
			Activator.reporter.logAndShow(e.getStatus());
		}
	}

	/**
	 * Runs the bundled script with three arguments in this order: the project path, the guessed
	 * part or group id, and the initially opened resource. Either of the last two may be null.
	 */
	public static void launchUniversityProject(IPath projectPath) {
		IPath scriptPath;
		try {
			scriptPath = BundleUtils.getBundleContentPath(Activator.getDefault().getBundle(),
					new Path("data/openUniversityProject.py"), null);
		} catch (IOException e) {
			MessageDialog.openError(SWTUtils.getActiveShell(), "Error",
					"Failed to launch script to open project.\n\nOpen in Simplicity IDE: " + projectPath);
			return;
		}

		// The initially opened resource is parsed from the slsproj file.
		String initOpened = parseInitOpened(projectPath);

		// Guess the part or group from the project name prefix.
		String partOrGroupId = findPartOrGroupId(projectPath);

		try {
			ScriptUtils.callScript(scriptPath, new String[] { projectPath.toOSString(), partOrGroupId, initOpened });
		} catch (CoreException e) {
			Activator.reporter.logAndShow(e.getStatus());
		}
	}

	/**
	 * Returns "" when parsing fails. Otherwise it returns initiallyOpenedResource, falling back to
	 * defaultInitOpened, which may also be null.
	 */
	private static String parseInitOpened(IPath projectPath) {
		QuickProjectXMLParser parser = new QuickProjectXMLParser();
		String initOpened = "";
		try {
			MDescriptor desc = parser.parseSlsProj(projectPath.toFile());
			initOpened = (String) desc.getProperties().get("initiallyOpenedResource");
			if (initOpened == null) {
				initOpened = (String) desc.getProperties().get("defaultInitOpened");
			}

		} catch (CoreException e) {
			Activator.reporter.logError("Failed to get initially opened resource", e);
		}
		return initOpened;
	}

	/**
	 * Takes the text before the first underscore of the last path segment, lowercased, and returns
	 * the first group id whose lowercased form contains it. For example, "abc_demo" gives "abc"
	 * and matches a group id such as "XABC1".
	 */
	private static String findPartOrGroupId(IPath projectPath) {
		String partOrGroupId = null;
		String projName = projectPath.lastSegment();
		int idx = projName.indexOf('_');
		// idx > 0 rules out names with no underscore or with a leading one, so those return null.
		if (idx > 0) {
			String projNameFamily = projName.substring(0, idx).toLowerCase();
			for (String groupId : Part.manager().getAllGroupDescriptorIds()) {
				if (groupId.toLowerCase().contains(projNameFamily)) {
					partOrGroupId = groupId;
					break;
				}
			}
		}
		return partOrGroupId;
	}

	/**
	 * Lists the matching project files under the item's opened folder plus the IDE subfolder, in a
	 * blocking dialog. Returns the first selected path, or null when the dialog is cancelled or
	 * nothing is chosen.
	 */
	public static IPath getProjectPath(IDE ide, final IContentItemDescriptor item) {
		final IPath folderPath = item.getOpenedFolder().append(getSubFolderName(ide));
		final List<IPath> input = getProjectPaths(folderPath, ide);

		ListDialog listDialog = new ListDialog(SWTUtils.getActiveShell()) {
			@Override
			public void create() {
				super.create();
				getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						ISelection selection = event.getSelection();
						// OK stays enabled only while something is selected.
						getOkButton().setEnabled(!selection.isEmpty());
					}
				});
				// The first file is preselected so OK is enabled when the dialog opens; this needs
				// a non-empty input list.
				getTableViewer().setSelection(new StructuredSelection(input.get(0)));
			}
		};
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IPath path = (IPath) element;
				// Only the file name is shown; the full path is returned as the result.
				return path.toFile().getName();
			}
		});
		listDialog.setAddCancelButton(true);
		listDialog.setBlockOnOpen(true);
		listDialog.setTitle(Messages.getString("LauncherProjectUtils.dialogTitle"));
		listDialog.setMessage(Messages.getString("LauncherProjectUtils.dialogMessage"));
		listDialog.setInput(input);
		// Because blocking is on, open returns only after the dialog closes, and then getResult is
		// read.
		listDialog.open();
		Object[] result = listDialog.getResult();
		if (result != null && result.length > 0) {
			return (IPath) result[0];
		}
		return null;
	}

	/**
	 * Keeps files whose lowercased name ends with the IDE's extension. For the slsproj id, a file
	 * is also kept only when its compatibility check passes, and a parse error excludes it.
	 */
	public static List<IPath> getProjectPaths(IPath folderPath, final IDE ide) {
		// TODO: Make it work also for other IDEs, where this constant might be different
		final String ext = getProjectPathExtension(ide);

		final QuickProjectXMLParser parser = new QuickProjectXMLParser();
		final boolean slsproj = "simplicity".equals(ide.getId());

		File[] files = folderPath.toFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				final String name = pathname.getName();
				if (slsproj && name.toLowerCase().endsWith(ext)) {
					try {
						return checkTemplateCompatibility(parser, pathname);
					} catch (CoreException e) {
						return false;
					}
				} else {
					return name.toLowerCase().endsWith(ext);
				}
			}
		});
		return getPathsList(files);
	}

	/**
	 * Reads the part, kit and toolchain compatibility properties from the parsed project. From
	 * these it derives a default kit, then a part for that kit, then a toolchain for that part,
	 * using "ALL" when no toolchain compatibility is given. It returns true only when the part,
	 * kit and toolchain managers all find the derived ids.
	 */
	private static boolean checkTemplateCompatibility(final QuickProjectXMLParser parser, File pathname) throws CoreException {
		MDescriptor parsedProj = parser.parseSlsProj(pathname);
		String partCompat = (String) parsedProj.getProperties().get("partCompatibility");
		String kitCompat = (String) parsedProj.getProperties().get("kitCompatibility");
		String tcCompat = (String) parsedProj.getProperties().get("toolchainCompatibility");

		String kitId = KitPartUtils.getDefaultKitForCompatibility(kitCompat, partCompat);
		String partId = KitPartUtils.getDefaultPartIdForKitAndProject(partCompat, kitId);
		String tcId = ManagerUtils.getDefaultEntityIdWithPart(Toolchain.manager(), TextUtils.isEmpty(tcCompat) ? "ALL" : tcCompat, partId);
		boolean part = Part.manager().find(partId) != null;
		boolean kit = Kit.manager().find(kitId) != null;
		boolean tc = Toolchain.manager().find(tcId) != null;
		if (part && kit && tc) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps each of the three recognized IDE ids to the project file extension that is matched
	 * against lowercased names; any other id throws.
	 */
	private static String getProjectPathExtension(IDE ide) {
		String ideId = ide.getId();
		if ("simplicity".equals(ideId)) {
			return "slsproj";
		} else if ("keil".equals(ideId)) {
			return "uvproj";
		} else if ("iar".equals(ideId)) {
			return "eww";
		}
		throw new IllegalArgumentException("Preferred IDE is not recognized");
	}

	/**
	 * listFiles returns null when the folder is missing or can't be read, and that case gives an
	 * empty list.
	 */
	private static List<IPath> getPathsList(File[] files) {
		if (files == null) {
			return Collections.emptyList();
		} else {
			List<IPath> paths = new ArrayList<IPath>(files.length);
			for (File file : files) {
				// Each file is turned into an absolute path, so results don't depend on the
				// working directory.
				paths.add(Path.fromOSString(file.getAbsolutePath()));
			}
			return paths;
		}
	}

	/**
	 * Maps each of the three recognized IDE ids to the subfolder of the item's folder that holds
	 * its projects; any other id throws.
	 */
	public static String getSubFolderName(IDE ide) {
		String ideId = ide.getId();
		if ("simplicity".equals(ideId)) {
			return "SimplicityStudio";
		} else if ("keil".equals(ideId)) {
			return "arm";
		} else if ("iar".equals(ideId)) {
			return "iar";
		}
		throw new IllegalArgumentException("Preferred IDE is not recognized");
	}

	public static boolean canImportProject(IContentItemDescriptor item) {
		IDE ide = IDEPreferenceManager.getPreferredIDE();
		// The "none" preference returns false without touching the file system. Otherwise the
		// result is true only when at least one matching project file exists.
		if (!"none".equals(ide.getId())) {
			IPath folderPath = item.getOpenedFolder().append(getSubFolderName(ide));
			List<IPath> projectPaths = getProjectPaths(folderPath, ide);
			return !projectPaths.isEmpty();
		}
		return false;
	}
}
