/*
 * Builds the first wizard page, where the user picks the zip file path and extra files for a local
 * bug report export. createControl lays out a three-column grid with the log-file widgets first,
 * then a multi-path chooser spanning all three columns, and then attaches listeners. The zip path
 * defaults to a timestamped name in the system temp directory, and a save dialog can replace it.
 * When the wizard moves on, loadInputIntoService copies the chosen path and extra files into the
 * shared service, which must be a LocalBugReportService.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.bugreport;

import com.pelnelio.ide.internal.api.ui.custom.IMultiPathChooser;
import com.pelnelio.ide.internal.api.ui.custom.MultiPathChooserUI;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;
import com.pelnelio.studio.internal.bugreport.local.core.bugreport.LocalBugReportService;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LocalBugReportInputWizardPage extends WizardPage implements IBugReportServiceForUI {

	private Label logsDescripLabel;
	private Label zipFileLabel;
	private Text zipFileText;
	private Button zipFileBrowseButton;

	private Label logsFilesLabel;

	/**
	 * Set by the owning wizard and shared with the status page; while it is null,
	 * loadInputIntoService does nothing.
	 */
	private IBugReportService service;

	/**
	 * Created in createControl; its selected files are passed to the service as extra zip entries.
	 */
	private IMultiPathChooser pathChooser;

	public LocalBugReportInputWizardPage(String pageName) {
		super(pageName);
		super.setTitle("Bug Report");
		super.setDescription("Export log files");
	}

	public void createControl(Composite parent) {
		Composite mainComp = new Composite(parent, SWT.NONE);
		// Three columns fit the label, text and Browse button row, while the header and
		// description span all three.
		mainComp.setLayout(new GridLayout(3, false));

		// The log-file widgets are created before the chooser so they sit above it in the grid.
		createLogsFileWidgets(mainComp);
		pathChooser = new MultiPathChooserUI();
		// Spans all three columns and grabs spare space both ways, so the chooser fills the rest
		// of the page.
		pathChooser.createMultiPathChooser(mainComp, "Additional Files",
				"Specify additional files to include in Zip file.", new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1),
				true, null, false, null);
		// Listeners are added only after the widgets exist, because initWidgets dereferences the
		// Browse button and the text field.
		initWidgets();
		setPageComplete(validateInput());
		setControl(mainComp);
	}

	private void createLogsFileWidgets(Composite mainComp) {
		logsFilesLabel = new Label(mainComp, SWT.LEFT | SWT.BOLD);
		logsFilesLabel.setText("Log Files");
		logsFilesLabel.setFont(JFaceResources.getBannerFont());

		logsDescripLabel = new Label(mainComp, SWT.LEFT | SWT.WRAP);
		logsDescripLabel.setText("Relevant log files will be exported to a zip file. "
				+ "You can submit them manually for troubleshooting.");

		zipFileLabel = new Label(mainComp, SWT.LEFT);
		zipFileLabel.setText("Zip file");

		zipFileText = new Text(mainComp, SWT.BORDER | SWT.SINGLE);

		// Default to a timestamped zip file in the temp directory
		String tempDir = System.getProperty("java.io.tmpdir");
		String zipName = "SimplicityStudioLogs_";
		// A separator is added only when the temp path lacks one: /tmp becomes /tmp/ followed by
		// the prefix, the current millis and .zip, while /tmp/ does not get a second separator.
		if (tempDir.endsWith(System.getProperty("file.separator"))) {
			tempDir = tempDir + zipName + System.currentTimeMillis() + ".zip";
		} else {
			tempDir = tempDir + System.getProperty("file.separator") + zipName + System.currentTimeMillis() + ".zip";
		}
		zipFileText.setText(tempDir);

		zipFileBrowseButton = new Button(mainComp, SWT.PUSH);
		zipFileBrowseButton.setText("Browse");

		setLogsFileWidgetLayoutData();
	}

	/**
	 * Called from createLogsFileWidgets once all five widget fields are set; calling it earlier
	 * would hit null fields.
	 */
	public void setLogsFileWidgetLayoutData() {
		GridData logsFilesLabelGD = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);

		logsFilesLabel.setLayoutData(logsFilesLabelGD);

		GridData logsDescripLabelGD = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		// Indents the description under the bold header; the zip label below gets the same indent.
		logsDescripLabelGD.horizontalIndent = 10;
		logsDescripLabel.setLayoutData(logsDescripLabelGD);

		GridData zipFileLabelGD = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		zipFileLabelGD.horizontalIndent = 10;
		zipFileLabel.setLayoutData(zipFileLabelGD);

		// Only the text field grabs spare width, so the label and Browse button keep their natural
		// size.
		GridData zipFileTextGD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		zipFileText.setLayoutData(zipFileTextGD);

		GridData zipFileBrowseButtonGD = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		zipFileBrowseButton.setLayoutData(zipFileBrowseButtonGD);

	}

	/**
	 * Initialize listeners after widgets are created
	 */
	private void initWidgets() {
		zipFileBrowseButton.addSelectionListener(new ZipFileBrowseSelectionAdapter());

		GeneralModifyListener modifyInputListener = new GeneralModifyListener();
		zipFileText.addModifyListener(modifyInputListener);
	}

	/**
	 * Accepts any input, so the page is complete from the start and stays complete after every
	 * edit.
	 */
	private boolean validateInput() {
		return true;
	}

	public void setService(IBugReportService service) {
		this.service = service;
	}

	public IBugReportService getService() {
		return service;
	}

	/**
	 * Returns the empty string if createControl has not yet built the text field.
	 */
	public String getZipFilename() {
		if (zipFileText != null) {
			return zipFileText.getText();
		}
		return "";
	}

	/**
	 * Called by the wizard when it leaves this page; it needs createControl to have run, and the
	 * casts require the service to be a LocalBugReportService.
	 */
	public void loadInputIntoService() {
		if (this.service != null) {
			((LocalBugReportService) service).setZipFilename(zipFileText.getText());
			((LocalBugReportService) service).setExtraFilesToInclude(pathChooser.getFiles());
		}
	}

	/**
	 * Modify listener that listens to all modifications and validates page
	 */
	public class GeneralModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			// whenever input is changed
			if (e.widget != null && e.widget instanceof Text) {
			}
			// Recomputes completeness on every text change, so the wizard buttons follow edits to
			// the zip path.
			setPageComplete(validateInput());
		}
	}

	/**
	 * Browse button listener
	 */
	public class ZipFileBrowseSelectionAdapter extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Save mode with overwrite confirmation lets the user name either a new or an existing
			// zip file.
			FileDialog zipFileDialog = new FileDialog(e.display.getActiveShell(), SWT.SAVE);
			zipFileDialog.setFilterExtensions(new String[] { "*.zip" });
			zipFileDialog.setOverwrite(true);
			String filepath = zipFileDialog.open();
			// The dialog returns null on cancel, which leaves the current path untouched.
			if (filepath != null) {
				zipFileText.setText(filepath);
			}
		}

	}

}
