/*
 * Groups files under a base folder to give their portable relative paths, and deletes file trees
 * recursively.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * File helpers.
 */
public class FileUtils {

	/**
	 * Files below one base folder, kept together under a name (e.g. a folder in an archive). Each
	 * file is placed by its path relative to the base folder.
	 */
	public static class FileGroup {

		private final File baseDir;

		private final String name;

		/**
		 * Files keep the order they were added in, duplicates included; getFiles hands out this
		 * live list.
		 */
		private final List<File> files = new ArrayList<File>();

		public FileGroup(File baseDir, String name) {
			this.baseDir = baseDir;
			this.name = name;
		}

		public void addFile(File file) {
			files.add(file);
		}

		public File getBaseDir() {
			return baseDir;
		}

		public String getName() {
			return name;
		}

		public List<File> getFiles() {
			return files;
		}

		/**
		 * Returns the path of the file relative to the base folder, with '/' separators; a file outside
		 * the base folder gives just its name.
		 */
		public String getRelativePath(File file) {
			IPath base = new Path(baseDir.getAbsolutePath());
			IPath path = new Path(file.getAbsolutePath());
			// Example: base /w/p and file /w/p/a/b.txt give "a/b.txt", while /w/q/c.txt gives
			// "c.txt".
			if (base.isPrefixOf(path)) {
				return path.makeRelativeTo(base).toPortableString();
			}
			return file.getName();
		}
	}

	private FileUtils() {
	}

	/**
	 * Makes a path from a string that may be absolute or relative; a relative string stays relative.
	 */
	public static IPath createPossiblyRelativePath(String path) {
		return new Path(path);
	}

	/**
	 * Deletes the file, or the folder with everything in it. A symbolic link is deleted, not followed.
	 *
	 * @return true if nothing is left
	 */
	public static boolean delTree(File file) {
		// A symbolic link gets no children, so its target's contents are never removed; listFiles
		// also gives null for a plain file or an unreadable folder.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				delTree(child);
			}
		}
		// Child results are not checked; a folder that still has children fails to delete and
		// returns false, while a file already gone counts as success.
		return file.delete() || !file.exists();
	}
}
