/*
 * Tests two failure cases of LocalBugReportService's export: an extra file that does not exist,
 * and a zip path whose parent folder does not exist. Each test builds a fresh service, sets the
 * zip name and possibly the extra files, and runs execute with a null progress monitor. It then
 * checks the returned status and, when a zip is written, the archive's entry names.
 */
package com.pelnelio.studio.internal.bugreport.local.core.bugreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export's error paths: extra files that do not exist are left out, and a zip file that can't
 * be written gives an error status instead of an exception.
 */
public class LocalBugReportServiceTest {

	/**
	 * JUnit makes a new empty folder for each test, so no zip or notes file carries over from
	 * another test.
	 */
	@TempDir
	Path dir;

	@Test
	public void missingExtraFilesAreLeftOut() throws Exception {
		Path notes = Files.writeString(dir.resolve("notes.txt"), "notes"); //$NON-NLS-1$ //$NON-NLS-2$
		Path zip = dir.resolve("logs.zip"); //$NON-NLS-1$
		LocalBugReportService service = new LocalBugReportService();
		service.setZipFilename(zip.toString());
		// The missing file comes first in the ordered set, so getting the single expected entry
		// also shows that a missing file does not stop the files after it.
		service.setExtraFilesToInclude(new LinkedHashSet<String>(
				List.of(dir.resolve("gone.txt").toString(), notes.toString()))); //$NON-NLS-1$

		assertEquals(IStatus.OK, service.execute(new NullProgressMonitor()).getSeverity());
		try (ZipFile archive = new ZipFile(zip.toFile())) {
			assertEquals(List.of("userFiles/notes.txt"), //$NON-NLS-1$
					Collections.list(archive.entries()).stream().map(ZipEntry::getName).toList());
		}
	}

	@Test
	public void unwritableZipFileGivesAnError() {
		LocalBugReportService service = new LocalBugReportService();
		// The folder is never created, so opening the zip for writing fails.
		service.setZipFilename(dir.resolve("no-such-folder/logs.zip").toString()); //$NON-NLS-1$

		IStatus status = service.execute(new NullProgressMonitor());
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertNotNull(status.getException());
		assertTrue(status.getMessage().endsWith("Invalid file path or disk write error?"), status.getMessage()); //$NON-NLS-1$
	}
}
