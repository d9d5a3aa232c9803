/*
 * Builds the second wizard page, which reports the result of the export and where the zip file was
 * written. It shows a status header and message, a read-only path field and two links that open in
 * an external browser. The wizard calls setZipFilename before the export runs and setStatus once
 * it finishes; setStatus then fills the path field from that stored name.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.bugreport;

import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class LocalBugReportStatusWizardPage extends WizardPage implements IBugReportServiceForUI {

	private Label statusMessage;
	private Text archiveFilePath;

	private IBugReportService service;
	/**
	 * The name can be stored before the control exists, so loadArchivePath copies it into the text
	 * field later.
	 */
	private String zipFilename;

	public LocalBugReportStatusWizardPage(String pageName) {
		super(pageName);
		super.setTitle("Bug Report");
		super.setDescription("Submit bug report manually");
	}

	/**
	 * Each URL is embedded as an anchor target, and the link listener opens whichever one was
	 * clicked.
	 */
	public static final String TECHSUPPORT_URL = "http://www.vendor.example/support/pages/contacttechnicalsupport.aspx";
	public static final String FORUM_URL = "http://community.vendor.example/";

	public void createControl(Composite parent) {
		Composite mainComp = new Composite(parent, SWT.NONE);
		// Two columns hold the path label and the read-only field, while the header, message and
		// links span both.
		mainComp.setLayout(new GridLayout(2, false));

		// Header
		Label statusTitle = new Label(mainComp, SWT.LEFT | SWT.BOLD);
		statusTitle.setText("Status");
		statusTitle.setFont(JFaceResources.getBannerFont());
		GridData statusTitleGD = new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 2, 1);
		statusTitle.setLayoutData(statusTitleGD);

		statusMessage = new Label(mainComp, SWT.NONE);
		// Placeholder text shown until setStatus replaces it with the message of the export.
		statusMessage.setText("Waiting for status of operations.");
		GridData statusMsgGD = new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 2, 1);
		statusMsgGD.horizontalIndent = 10;
		statusMessage.setLayoutData(statusMsgGD);

		Label archivePathLabel = new Label(mainComp, SWT.NONE);
		archivePathLabel.setText("ZIP File Location:");
		GridData archivePathLabelGD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		archivePathLabelGD.horizontalIndent = 10;
		archivePathLabel.setLayoutData(archivePathLabelGD);
		// Read-only, so the user can select and copy the path but cannot edit it.
		archiveFilePath = new Text(mainComp, SWT.BORDER | SWT.READ_ONLY);
		archiveFilePath.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Link supportLink = new Link(mainComp, SWT.NONE);
		supportLink.setText("<a href=\""+TECHSUPPORT_URL+"\">Contact Technical Support</a>");
		supportLink.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		// SWT passes the clicked anchor's href in e.text, and the adapter hands that to the
		// external browser.
		supportLink.addSelectionListener(new LinkSelectionAdapter());

		Link forumLink = new Link(mainComp, SWT.NONE);
		forumLink.setText("<a href=\""+FORUM_URL+"\">Vendor Community forum</a>");
		forumLink.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		forumLink.addSelectionListener(new LinkSelectionAdapter());

		setControl(mainComp);
	}

	public void setStatus(IStatus status) {
		// A null status or message leaves the previous text in place, but the archive path is
		// still refreshed.
		if (statusMessage != null && status != null && status.getMessage() != null) {
			statusMessage.setText(status.getMessage());
		}
		loadArchivePath();
	}

	public class LinkSelectionAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			PlatformUtils.showWebPageInExternalBrowser(e.text);
		}

	}

	public void loadArchivePath() {
		// Does nothing until the name has been set and the control has been built.
		if (zipFilename != null && archiveFilePath != null) {
			this.archiveFilePath.setText(zipFilename);
		}
	}

	public void setService(IBugReportService service) {
		this.service = service;
	}

	public IBugReportService getService() {
		return service;
	}

	public void setZipFilename(String name) {
		this.zipFilename = name;
	}

}
