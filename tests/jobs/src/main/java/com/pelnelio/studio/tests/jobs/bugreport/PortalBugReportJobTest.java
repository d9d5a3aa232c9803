/*
 * Checks the web-portal way of reporting a bug. The wizard's embedded browser must load the page
 * at the address given by a system property. Finish must then make the browser load a page whose
 * address ends in /secur/logout.jsp before the wizard closes. A location listener is added just
 * before Finish and records every address loaded, so the test can look for the logout page
 * afterwards.
 */
package com.pelnelio.studio.tests.jobs.bugreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport.PelnelioBugReportBrowserInputWizardPage;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Report Bug with the web-portal type shows the portal's case-create page (the stand-in's, at the
 * address of the setting) in the wizard's browser, and Finish loads the portal's logout page before
 * the wizard closes.
 */
public class PortalBugReportJobTest {

	@AfterEach
	void closeDialogs() throws Exception {
		ReportBug.closeDialogs();
	}

	@Test
	public void portalPageIsShownAndFinishLogsOut() throws Exception {
		String portal = System.getProperty("com.pelnelio.studio.bugreport.portal.url"); //$NON-NLS-1$
		WizardDialog dialog = ReportBug.start("Acme Devices", PelnelioBugReportBrowserInputWizardPage.class); //$NON-NLS-1$
		Browser browser = UI.sync(() -> ReportBug.find((Composite) dialog.getCurrentPage().getControl(), Browser.class).get(0));
		// Polls up to 100 times 100 ms, about 10 seconds, until the page text holds a form tag;
		// that tag is taken as the sign that the page has loaded.
		for (int i = 0; i < 100 && !UI.sync(() -> browser.getText().contains("<form")); i++) { //$NON-NLS-1$
			Thread.sleep(100);
		}
		assertEquals(portal, UI.sync(browser::getUrl));
		assertTrue(UI.sync(browser::getText).contains("<form"), "the portal's case-create page"); //$NON-NLS-1$ //$NON-NLS-2$

		// A copy-on-write list, because the listener appends on the UI thread while the test
		// thread reads it.
		List<String> loaded = new CopyOnWriteArrayList<String>();
		UI.run(() -> browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changed(LocationEvent event) {
				loaded.add(event.location);
			}
		}));
		// The assertions below do not wait, so they expect the logout load to have been reported
		// and the wizard closed by the time press returns.
		ReportBug.press(dialog, IDialogConstants.FINISH_ID);
		assertTrue(loaded.stream().anyMatch(l -> l.endsWith("/secur/logout.jsp")), "logout page loaded: " + loaded); //$NON-NLS-1$ //$NON-NLS-2$
		// A closed JFace window drops its shell, so getShell() returning null means the wizard has
		// closed.
		assertTrue(UI.sync(() -> dialog.getShell() == null), "the wizard closed"); //$NON-NLS-1$
	}
}
