/*
 * Two end-to-end runs of the thermometer demo with its host application. Both clear the host
 * application's folder in the demos core bundle's state location before and after, and run inside
 * keepingKits so the simulated kits file is put back afterwards. The first waits for the host
 * application's log, then checks that the archive is kept and that the kit of BGM111_SERIAL was
 * flashed with the thermometer image. The second plants a file with bad content as the download,
 * runs once so that it is deleted, then runs again and expects a normal start.
 */
package com.pelnelio.studio.tests.jobs.demos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * "Run with host application" downloads the thermometer's host application from the host-app server
 * stand-in, checks its checksum, unpacks it into the demos bundle's state location, flashes the demo on
 * the BGM111 kit and starts the host application (a script that notes its start in a log beside itself).
 */
public class HostAppDemoJobTest {

	@Test
	public void hostAppIsDownloadedCheckedUnpackedAndStarted() throws Exception {
		// The folder the host application is unpacked into, under the demos core bundle's state
		// location.
		File dir = Platform.getStateLocation(Platform.getBundle("com.pelnelio.studio.demos.core")) //$NON-NLS-1$
				.append("thermometer_host").toFile(); //$NON-NLS-1$
		// Cleared first, so a log or archive left from an earlier run cannot satisfy the wait.
		delete(dir.toPath());
		try {
			DemosUI.keepingKits(() -> {
				WizardDialog dialog = runWithHostApplication();
				try {
					// The log file appearing is the sign that the host application started. The
					// message is built after the wait returns, so it lists the folder as it stood
					// at the timeout.
					assertTrue(DemosUI.waitFor(60, () -> new File(dir, "thermometer_host.log").isFile()), //$NON-NLS-1$
							"host application started; state location holds " + contents(dir)); //$NON-NLS-1$
					assertTrue(new File(dir, "thermometer_host.zip").isFile()); //$NON-NLS-1$
					assertEquals("thermometer.bin", //$NON-NLS-1$
							new File(String.valueOf(DemosUI.mcu(DemosUI.BGM111_SERIAL).get("Image"))).getName()); //$NON-NLS-1$
				} finally {
					DemosUI.close(dialog);
				}
				// Callable<Void> must return a value, and null is the only possible one.
				return null;
			});
		} finally {
			delete(dir.toPath());
		}
	}

	/**
	 * A saved download that fails its checksum is deleted by the run that finds it, so the next run
	 * downloads the host application again and starts it.
	 */
	@Test
	public void corruptDownloadIsDeletedAndFetchedAgain() throws Exception {
		File dir = Platform.getStateLocation(Platform.getBundle("com.pelnelio.studio.demos.core")) //$NON-NLS-1$
				.append("thermometer_host").toFile(); //$NON-NLS-1$
		File zip = new File(dir, "thermometer_host.zip"); //$NON-NLS-1$
		delete(dir.toPath());
		// delete removed the folder, so it is recreated before the bad archive is written into it.
		dir.mkdirs();
		Files.writeString(zip.toPath(), "not a zip"); //$NON-NLS-1$
		try {
			DemosUI.keepingKits(() -> {
				WizardDialog dialog = runWithHostApplication();
				// The first wizard is closed at once; this run only has to find the bad file and
				// delete it.
				DemosUI.close(dialog);
				// Waits for the bad archive to disappear, which shows the first run rejected it.
				assertTrue(DemosUI.waitFor(60, () -> !zip.exists()), "corrupt download deleted"); //$NON-NLS-1$
				dialog = runWithHostApplication();
				try {
					assertTrue(DemosUI.waitFor(60, () -> new File(dir, "thermometer_host.log").isFile()), //$NON-NLS-1$
							"host application started; state location holds " + contents(dir)); //$NON-NLS-1$
				} finally {
					DemosUI.close(dialog);
				}
				return null;
			});
		} finally {
			delete(dir.toPath());
		}
	}

	/** Opens the demos wizard, chooses the thermometer demo to run with its host application and finishes. */
	private static WizardDialog runWithHostApplication() throws Exception {
		WizardDialog dialog = DemosUI.openWizard();
		UI.run(() -> DemosUI.showDemos(dialog, "All demos")); //$NON-NLS-1$
		DemosUI.waitFor(30, () -> DemosUI.listed(dialog).contains("Thermometer")); //$NON-NLS-1$
		UI.run(() -> {
			DemosUI.selectDemo(dialog, "Thermometer"); //$NON-NLS-1$
			DemosUI.choose(DemosUI.find(dialog.getShell(), Combo.class).get(0), "Run with host application"); //$NON-NLS-1$
		});
		// Finish is queued asynchronously, so this method returns while the finish work may occupy
		// the UI thread; callers then poll with waitFor.
		Display.getDefault().asyncExec(() -> DemosUI.press(dialog, "Finish")); //$NON-NLS-1$
		return dialog;
	}

	private static String contents(File dir) {
		String[] names = dir.list();
		// list returns null when the folder does not exist, and "nothing" is reported then.
		return names == null ? "nothing" : String.join(", ", names); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void delete(Path path) throws Exception {
		if (Files.exists(path)) {
			try (Stream<Path> paths = Files.walk(path)) {
				// Reverse order puts children before their parents, for example dir/a/b.txt, then
				// dir/a, then dir, so each folder is empty when it is deleted. toList collects all
				// paths before any is deleted.
				for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
					Files.delete(p);
				}
			}
		}
	}
}
