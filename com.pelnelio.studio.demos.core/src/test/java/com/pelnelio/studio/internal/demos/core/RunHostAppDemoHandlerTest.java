/*
 * Unit tests that call RunHostAppDemoHandler's checksum verification and archive extraction
 * directly on files in a JUnit temporary folder. They check the returned IStatus and what ends up
 * on disk.
 */
package com.pelnelio.studio.internal.demos.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the host-app demo rests on before it starts anything: the downloaded archive must match
 * the demo's checksum ("ALGORITHM:lowercase hex digest"; a malformed checksum or an unknown
 * algorithm fails too), and unpacking refuses an archive with an entry that would land outside the
 * install folder.
 */
public class RunHostAppDemoHandlerTest {

	@TempDir
	File dir;

	private final RunHostAppDemoHandler handler = new RunHostAppDemoHandler();

	/**
	 * Activator.reporter is static shared state, so it is set once before any test runs. Code that
	 * reports through it then has a reporter to use.
	 */
	@BeforeAll
	public static void reporter() {
		Activator.reporter = new StatusReporter(null);
	}

	@Test
	public void downloadMustMatchTheChecksum() throws Exception {
		File file = new File(dir, "host.zip"); //$NON-NLS-1$
		Files.writeString(file.toPath(), "host application", StandardCharsets.UTF_8); //$NON-NLS-1$
		// The expected digest is computed from the file's actual bytes and formatted by HexFormat
		// as lowercase hex. This is the value the checksum carries after "SHA-256:".
		String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))); //$NON-NLS-1$

		assertTrue(handler.verifyDownload(file, "SHA-256:" + digest, new NullProgressMonitor()).isOK()); //$NON-NLS-1$
		// Same algorithm with a digest that does not match the bytes must fail.
		assertEquals(IStatus.ERROR, handler.verifyDownload(file, "SHA-256:" + "0".repeat(64), new NullProgressMonitor()).getSeverity()); //$NON-NLS-1$ //$NON-NLS-2$
		// The right hex without the "ALGORITHM:" prefix is malformed and must still fail.
		assertEquals(IStatus.ERROR, handler.verifyDownload(file, digest, new NullProgressMonitor()).getSeverity());
		// An algorithm name that MessageDigest does not know yields an error status rather than an
		// exception escaping to the test.
		assertEquals(IStatus.ERROR, handler.verifyDownload(file, "NO-SUCH-DIGEST:" + digest, new NullProgressMonitor()).getSeverity()); //$NON-NLS-1$
	}

	@Test
	public void unpackingRefusesEntriesOutsideTheInstallFolder() throws Exception {
		File install = new File(dir, "host"); //$NON-NLS-1$
		// The archive holds one entry, bin/host.sh, which must be written at that relative path
		// below the install folder.
		File good = zip("good.zip", "bin/host.sh"); //$NON-NLS-1$ //$NON-NLS-2$
		IStatus status = handler.extractHostApp(new ZipFile(good), install, new File(install, "bin/host.sh"), "Host", new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(status.isOK(), status.toString());
		assertTrue(new File(install, "bin/host.sh").isFile()); //$NON-NLS-1$

		// "../outside.sh" resolves to the parent of the target folder, which is dir itself. The
		// assertion below therefore checks that nothing was written there.
		File evil = zip("evil.zip", "../outside.sh"); //$NON-NLS-1$ //$NON-NLS-2$
		// A separate target folder keeps this case apart from the files of the first extraction.
		File other = new File(dir, "other"); //$NON-NLS-1$
		status = handler.extractHostApp(new ZipFile(evil), other, new File(other, "host.sh"), "Host", new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertFalse(new File(dir, "outside.sh").exists()); //$NON-NLS-1$
	}

	/**
	 * Builds a one-entry zip in the temporary folder whose entry holds a single shell line.
	 * Closing the stream through try-with-resources writes the zip's central directory before
	 * ZipFile opens the file.
	 */
	private File zip(String name, String entry) throws Exception {
		File file = new File(dir, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write("#!/bin/sh\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			out.closeEntry();
		}
		return file;
	}
}
