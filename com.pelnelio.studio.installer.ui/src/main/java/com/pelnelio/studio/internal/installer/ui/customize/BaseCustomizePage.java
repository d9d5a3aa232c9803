package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.ui.IPackageWizardPage;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Base wizard page for selecting packages, with buttons to select all or no packages and an estimate of the
 * installation size.
 */
public abstract class BaseCustomizePage extends WizardPage implements IPackageWizardPage {

	/** The package installation session this page works with */
	protected IPackageInstallationWork work;

	/**
	 * Supplies the install-size estimate widget placed in the bottom row.
	 */
	protected InstallSizeEstimator estimator;

	/** A row of widgets at the bottom of the page */
	protected Composite bottomRow;

	/** A group of buttons to the left in bottomRow */
	protected Composite buttons;

	/** Button to select all packages */
	private Button selectAllButton;

	/** Button to clear package selection */
	private Button selectNoneButton;

	/** Indicates this page is the current visible page. */
	private boolean visible;

	/**
	 * Constructor.
	 * 
	 * @param work a package installation session
	 */
	protected BaseCustomizePage(String pageName, String title, ImageDescriptor titleImage, IPackageInstallationWork work, InstallSizeEstimator estimator) {
		super(pageName, title, titleImage);
		this.work = work;
		this.estimator = estimator;
		// The page starts hidden until the wizard calls setVisible(true).
		visible = false;
	}

	public IPackageInstallationWork getInstallerWork() {
		return work;
	}

	/**
	 * Refreshes the page content if visible == true.
	 * 
	 * @param visible sets the visibility of the control element of this page.
	 */
	@Override
	public void setVisible(boolean visible) {
		// visible is stored first, so refreshAvailable and updatePageState already see isVisible()
		// as true. super.setVisible runs last, so the content is refreshed before the page
		// appears.
		this.visible = visible;
		if (visible) {
			refreshAvailable();
			updatePageState();
		}
		super.setVisible(visible);
	}

	/**
	 * Creates a button bar for selecting or deselecting all packages and for estimating the total installation size.
	 * 
	 * @param parent the composite the bottom row is created in
	 */
	protected void createBottomRow(Composite parent) {
		bottomRow = new Composite(parent, SWT.NONE);
		// Two columns: the button group on the left and the estimate widget on the right, which
		// takes the extra width.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(bottomRow);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(bottomRow);

		buttons = new Composite(bottomRow, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(buttons);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(buttons);

		selectAllButton = new Button(buttons, SWT.PUSH);
		// Both buttons get the same width hint of about 16 characters in the parent's font.
		GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(parent, 16), SWT.DEFAULT).applyTo(selectAllButton);
		selectNoneButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(parent, 16), SWT.DEFAULT).applyTo(selectNoneButton);

		selectAllButton.setText(Messages.getString("BaseCustomizePage.buttonSelectAll"));
		selectNoneButton.setText(Messages.getString("BaseCustomizePage.buttonSelectNone"));

		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAll(false);
			}
		});
		selectNoneButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectNone();
			}
		});

		// create the estimate widget
		IInstallSizeEstimateWidget estimate = estimator.createEstimateWidget(bottomRow, SWT.NONE, false);
		// The cast assumes the estimator returns a Composite. Any other widget type throws
		// ClassCastException.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo((Composite) estimate);
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Update the enabled states of the select all and clear selection buttons.
	 * 
	 * @param anyInstallable indicates whether any packages are enabled for selection <code>true</code> or not
	 *          <code>false</code>
	 * 
	 * @see #selectAll(boolean)
	 * @see #selectNone()
	 */
	protected void setAnyPackagesInstallable(boolean anyInstallable) {
		// Both buttons follow the same flag. createBottomRow must have run before this, or the
		// buttons are still null.
		selectAllButton.setEnabled(anyInstallable);
		selectNoneButton.setEnabled(anyInstallable);
	}

	/**
	 * Subclasses must implement to update the state of the page.
	 */
	public abstract void updatePageState();
}
