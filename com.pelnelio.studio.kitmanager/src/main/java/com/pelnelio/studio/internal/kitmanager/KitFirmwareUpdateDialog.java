/*
 * Asks a Yes/No question about installing a new kit firmware package, with Yes as the default
 * button. The custom area below the message shows the current and new versions as label pairs in a
 * two-column grid. When a changelog file is given and exists, a link opens it in the workbench's
 * external browser as a file URL, and any failure is logged and shown.
 */
package com.pelnelio.studio.internal.kitmanager;

import java.io.File;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

public class KitFirmwareUpdateDialog extends MessageDialog {
	
	private Version currentVersion;
	private Version latestVersion;
	private File changelog;
	
	private static final String TITLE = "Kit Update Available";
	private static final String MESSAGE = "A new kit firmware package is available.  Would you like to install it now?"; 
	
	/**
	 * Yes is at index 0 and No at index 1, so open returns 0 for Yes; the final 0 makes Yes the
	 * default.
	 */
	public KitFirmwareUpdateDialog(Shell parentShell, Version currentVersion, Version latestVersion, File changelog) {
		super(parentShell, TITLE, null, MESSAGE, MessageDialog.QUESTION, new String[] { "Yes", "No" }, 0);
		this.currentVersion = currentVersion;
		this.latestVersion = latestVersion;
		this.changelog = changelog;
	}
	
	/**
	 * Both versions must be non-null, since their toString values are shown; the optional link
	 * takes the first cell of a new grid row.
	 */
	@Override
	protected Control createCustomArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(area);
		GridDataFactory.fillDefaults().applyTo(area);
		
		Label currentVersionLabel = new Label(area, SWT.NONE);
		currentVersionLabel.setText("Current version:");
		
		Label currentVersionValue = new Label(area, SWT.NONE);
		currentVersionValue.setText(currentVersion.toString());
		
		Label newVersionLabel = new Label(area, SWT.NONE);
		newVersionLabel.setText("New version:");
		
		Label newVersionValue = new Label(area, SWT.NONE);
		newVersionValue.setText(latestVersion.toString());
		
		if (changelog != null && changelog.exists()) {
			Link changelogLink = new Link(area, SWT.NONE);
			changelogLink.setText("<a href=\"changelog\">View changelog</a>");
			changelogLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
		        				.openURL(new URL("file://" + changelog.getAbsolutePath()));
					} catch (Exception e1) {
						Activator.reporter.logAndShowError("Failed to open external web browser", e1);
					}
				}
			});
		}
		
		return area;
	}

}
