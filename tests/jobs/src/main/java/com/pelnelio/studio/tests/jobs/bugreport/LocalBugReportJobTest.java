/*
 * Runs the local 'no account' bug-report wizard in two tests. The first writes a unique line to
 * the platform log and a notes file to a temporary folder, then enters the zip path. It adds the
 * notes file through the native file chooser with simulated keystrokes, presses Next, and checks
 * the status page and the zip's entries. The second test empties the path and checks the refusal
 * on the status page. After each test, closeDialogs shuts whatever is still open.
 */
package com.pelnelio.studio.tests.jobs.bugreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.pelnelio.studio.internal.bugreport.local.core.accounts.LocalAccountType;
import com.pelnelio.studio.internal.bugreport.local.ui.bugreport.LocalBugReportInputWizardPage;
import com.pelnelio.studio.tests.jobs.UI;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Report Bug with the 'no account' type writes the program's logs and a file chosen with Add Files
 * to the zip path given, and the status page shows the outcome and the path; an empty path is
 * refused there.
 */
public class LocalBugReportJobTest {

	/**
	 * JUnit gives each test a new temporary folder and deletes it afterwards; it holds both the
	 * notes file and the zip.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void closeDialogs() throws Exception {
		ReportBug.closeDialogs();
	}

	@Test
	public void logsAndChosenFileAreZippedToThePathGiven() throws Exception {
		// The nanosecond suffix makes the line unique, so finding it in the archived log shows it
		// came from this run.
		String logged = "bug report job test " + System.nanoTime(); //$NON-NLS-1$
		ILog.of(getClass()).info(logged);
		Path extra = Files.writeString(dir.resolve("notes.txt"), "my notes"); //$NON-NLS-1$ //$NON-NLS-2$
		Path zip = dir.resolve("report.zip"); //$NON-NLS-1$

		WizardDialog dialog = ReportBug.start(LocalAccountType.LABEL, LocalBugReportInputWizardPage.class);
		Composite input = UI.sync(() -> (Composite) dialog.getCurrentPage().getControl());
		// The first text field of the input page is taken as the zip path field.
		UI.run(() -> ReportBug.find(input, Text.class).get(0).setText(zip.toString()));
		// Add Files opens the system's file chooser; its location field (Ctrl+L) takes the typed path.
		Display.getDefault().asyncExec(() -> ReportBug.find(input, Button.class).stream()
				.filter(b -> "Add Files...".equals(b.getText())).findFirst().get() //$NON-NLS-1$
				.notifyListeners(SWT.Selection, new Event()));
		// The native chooser gives no event to wait on, so fixed pauses let it open. Then Ctrl+L
		// opens its location field, the path is typed, and Return accepts it.
		Thread.sleep(1500);
		ReportBug.type(true, "l"); //$NON-NLS-1$
		Thread.sleep(300);
		ReportBug.type(false, extra.toString());
		Thread.sleep(500);
		ReportBug.type(false, "\n"); //$NON-NLS-1$
		// Polls at most 100 times with 100 ms pauses, about 10 seconds, until the page's file list
		// gains an entry.
		for (int i = 0; i < 100 && UI.sync(() -> ReportBug.find(input, List.class).get(0).getItemCount()) == 0; i++) {
			Thread.sleep(100);
		}
		// An empty list means the chooser ignored the keystrokes and is likely still open, so
		// Escape is sent to dismiss it before the test fails.
		if (UI.sync(() -> ReportBug.find(input, List.class).get(0).getItemCount()) == 0) {
			ReportBug.type(false, String.valueOf(SWT.ESC));
			fail("the file chooser did not take the typed path"); //$NON-NLS-1$
		}
		ReportBug.press(dialog, IDialogConstants.NEXT_ID);

		Composite status = UI.sync(() -> (Composite) dialog.getCurrentPage().getControl());
		assertTrue(UI.sync(() -> ReportBug.find(status, Label.class).stream()
				.anyMatch(l -> l.getText().startsWith("Log files archive created successfully"))), "status message"); //$NON-NLS-1$ //$NON-NLS-2$
		// The status page repeats the archive path in its first text field.
		assertEquals(zip.toString(), UI.sync(() -> ReportBug.find(status, Text.class).get(0).getText()));
		// The archive keeps the logs under workspace/ and added files under userFiles/ with their
		// own names, which these entry lookups rely on.
		try (ZipFile archive = new ZipFile(zip.toFile())) {
			assertTrue(new String(archive.getInputStream(archive.getEntry("workspace/.log")).readAllBytes(), //$NON-NLS-1$
					StandardCharsets.UTF_8).contains(logged));
			assertEquals("my notes", new String(archive.getInputStream(archive.getEntry("userFiles/notes.txt")) //$NON-NLS-1$ //$NON-NLS-2$
					.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Finish ends the wizard normally; the after-each step only closes what is left.
		ReportBug.press(dialog, IDialogConstants.FINISH_ID);
	}

	@Test
	public void emptyPathIsRefused() throws Exception {
		WizardDialog dialog = ReportBug.start(LocalAccountType.LABEL, LocalBugReportInputWizardPage.class);
		// With an empty path, Next is expected to lead to a status page that reports the missing
		// name instead of creating an archive.
		UI.run(() -> ReportBug.find((Composite) dialog.getCurrentPage().getControl(), Text.class).get(0).setText("")); //$NON-NLS-1$
		ReportBug.press(dialog, IDialogConstants.NEXT_ID);

		Composite status = UI.sync(() -> (Composite) dialog.getCurrentPage().getControl());
		assertTrue(UI.sync(() -> ReportBug.find(status, Label.class).stream()
				.anyMatch(l -> l.getText().equals("Missing zip filename"))), "status message"); //$NON-NLS-1$ //$NON-NLS-2$
		ReportBug.press(dialog, IDialogConstants.FINISH_ID);
	}
}
