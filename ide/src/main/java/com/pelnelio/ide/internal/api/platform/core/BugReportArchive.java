/*
 * Builds a zip file for a bug report from groups of files, each written under the group's name as
 * a folder. addAnonymousFileGroups adds the workspace and configuration log groups when those
 * folders exist, and addFileGroup adds any other group. writeArchive walks all groups in the order
 * they were added.
 */
package com.pelnelio.ide.internal.api.platform.core;

import com.pelnelio.ide.internal.api.core.FileUtils.FileGroup;
import com.pelnelio.ide.internal.api.core.URIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Collects the program's log files and other file groups into a zip archive for a bug report. Each
 * group is a folder of the archive; its files keep their paths relative to the group's base folder.
 */
public class BugReportArchive {

	/** Archive folder of the workspace log files. */
	public static final String WORKSPACE_GROUP = "workspace"; //$NON-NLS-1$

	/** Archive folder of the configuration area's log files and settings. */
	public static final String CONFIGURATION_GROUP = "configuration"; //$NON-NLS-1$

	private static final String CONFIG_INI = "config.ini"; //$NON-NLS-1$

	private static final String METADATA_FOLDER = ".metadata"; //$NON-NLS-1$

	/**
	 * Holds the groups in the order they were added; when two files map to the same archive path,
	 * the file from the earlier group wins.
	 */
	private final List<FileGroup> groups = new ArrayList<FileGroup>();

	/**
	 * Adds the program's own files, which name no user: the workspace log (<code>.metadata/.log</code>
	 * and its backups <code>.bak_*.log</code>) and the configuration area's logs (<code>*.log</code>,
	 * e.g. start failures) and <code>config.ini</code>.
	 */
	public void addAnonymousFileGroups() {
		// Without a running platform no location is asked for, and the group is left out.
		File metadata = getLocationFolder(Platform.isRunning() ? Platform.getInstanceLocation() : null, METADATA_FOLDER);
		if (metadata != null) {
			FileGroup group = new FileGroup(metadata, WORKSPACE_GROUP);
			// Since && binds tighter than ||, a backup must both start with .bak_ and end with
			// .log: .bak_0.log is taken, .bak_0.txt is not.
			File[] logs = metadata.listFiles(f -> f.isFile() && (f.getName().equals(".log") //$NON-NLS-1$
					|| f.getName().startsWith(".bak_") && f.getName().endsWith(".log"))); //$NON-NLS-1$ //$NON-NLS-2$
			// listFiles gives null if the folder can't be read; addAll then adds nothing, but the
			// empty group is still added.
			addAll(group, logs);
			groups.add(group);
		}
		File configuration = getLocationFolder(Platform.isRunning() ? Platform.getConfigurationLocation() : null, null);
		if (configuration != null) {
			FileGroup group = new FileGroup(configuration, CONFIGURATION_GROUP);
			File[] files = configuration.listFiles(f -> f.isFile() && (f.getName().endsWith(".log") //$NON-NLS-1$
					|| f.getName().equals(CONFIG_INI)));
			addAll(group, files);
			groups.add(group);
		}
	}

	public void addFileGroup(FileGroup group) {
		groups.add(group);
	}

	/**
	 * Writes the files of all groups into a zip file. Files that no longer exist are left out, and so
	 * is a second file with the same archive path.
	 *
	 * @param path
	 *            the zip file to create (or replace)
	 */
	public void writeArchive(String path) throws IOException {
		Set<String> written = new HashSet<String>();
		try (OutputStream os = new FileOutputStream(path); ZipOutputStream zip = new ZipOutputStream(os)) {
			for (FileGroup group : groups) {
				for (File file : group.getFiles()) {
					String entryName = group.getName() + '/' + group.getRelativePath(file);
					// The isFile test comes first, so a vanished file's path is not recorded and a
					// later file with the same archive path can still be written.
					if (!file.isFile() || !written.add(entryName)) {
						continue;
					}
					ZipEntry entry = new ZipEntry(entryName);
					// The entry keeps the file's modification time rather than the time of
					// writing.
					entry.setTime(file.lastModified());
					zip.putNextEntry(entry);
					Files.copy(file.toPath(), zip);
					zip.closeEntry();
				}
			}
		}
	}

	private static void addAll(FileGroup group, File[] files) {
		if (files != null) {
			for (File file : files) {
				group.addFile(file);
			}
		}
	}

	private static File getLocationFolder(Location location, String child) {
		// A location with no URL gives null, just like a missing location.
		if (location == null || location.getURL() == null) {
			return null;
		}
		File folder = new File(URIUtils.createAbsoluteURI(location.getURL().toString()));
		if (child != null) {
			folder = new File(folder, child);
		}
		// The result is also null when the folder, for example .metadata, does not exist.
		return folder.isDirectory() ? folder : null;
	}
}
