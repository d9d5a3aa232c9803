/*
 * Builds the list of reporting ways once, in the constructor. It asks the user account registry
 * for its descriptors and maps each known account type id to a pair of core and UI bug report
 * objects, keeping a type only when both objects adapt to their provider interface. createControl
 * then shows one radio button per kept type, with its description and a linked sub-description,
 * and preselects the first. The choice is kept in selectedType, which the wizard reads on Finish.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.reportbug;

import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceProvider;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportUIProvider;
import com.pelnelio.studio.internal.bugreport.local.core.accounts.LocalAccountType;
import com.pelnelio.studio.internal.bugreport.local.ui.bugreport.LocalBugReport;
import com.pelnelio.studio.internal.bugreport.salesforce.core.accounts.PelnelioAccountType;
import com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport.PelnelioBugReport;
import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Offers one entry per user account type that has a way of reporting bugs. The providers of a type
 * come from adapting its two bug report objects: the core one to {@link IBugReportServiceProvider},
 * the UI one to {@link IBugReportUIProvider}.
 */
public class ReportBugTypePage extends WizardPage {

	/**
	 * The two providers of one user account type.
	 */
	public static class BugReportType {

		private final IBugReportServiceProvider serviceProvider;

		private final IBugReportUIProvider uiProvider;

		BugReportType(IBugReportServiceProvider serviceProvider, IBugReportUIProvider uiProvider) {
			this.serviceProvider = serviceProvider;
			this.uiProvider = uiProvider;
		}

		public IBugReportServiceProvider getServiceProvider() {
			return serviceProvider;
		}

		public IBugReportUIProvider getUIProvider() {
			return uiProvider;
		}
	}

	/**
	 * Filled only by the constructor, in the registry's order, which is also the order of the
	 * radio buttons.
	 */
	private final List<BugReportType> types = new ArrayList<BugReportType>();

	/**
	 * Null until createControl runs, and stays null when no type was kept.
	 */
	private BugReportType selectedType;

	public ReportBugTypePage() {
		super("ReportBugTypePage"); //$NON-NLS-1$
		setTitle("Report Bug");
		setDescription("Choose how to report the bug");
		for (IUserAccountDescriptor accountType : Activator.USER_ACCOUNT_REGISTRY.getDescriptorsForDetector()) {
			IAdaptable[] bugReports = getBugReports(accountType.getId());
			if (bugReports != null) {
				// Index 0 is always the core object and index 1 the UI object, in the order
				// getBugReports builds them.
				IBugReportServiceProvider serviceProvider = bugReports[0].getAdapter(IBugReportServiceProvider.class);
				IBugReportUIProvider uiProvider = bugReports[1].getAdapter(IBugReportUIProvider.class);
				if (serviceProvider != null && uiProvider != null) {
					types.add(new BugReportType(serviceProvider, uiProvider));
				}
			}
		}
	}

	/**
	 * Returns the core and the UI bug report object of the account type, or null for a type that
	 * has no way of reporting bugs.
	 */
	private static IAdaptable[] getBugReports(String accountTypeId) {
		if (LocalAccountType.ID.equals(accountTypeId)) {
			// The core class has the same simple name as the imported UI class, so it is written
			// out in full.
			return new IAdaptable[] { new com.pelnelio.studio.internal.bugreport.local.core.bugreport.LocalBugReport(),
					new LocalBugReport() };
		}
		if (PelnelioAccountType.ID.equals(accountTypeId)) {
			return new IAdaptable[] {
					new com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport.PelnelioBugReport(),
					new PelnelioBugReport() };
		}
		return null;
	}

	@Override
	public void createControl(Composite parent) {
		Composite mainComp = new Composite(parent, SWT.NONE);
		mainComp.setLayout(new GridLayout(1, false));
		for (final BugReportType type : types) {
			Button button = new Button(mainComp, SWT.RADIO);
			button.setText(type.getServiceProvider().getLabel());
			button.setFont(JFaceResources.getBannerFont());
			// SWT radio buttons also send a selection event when they are turned off, so only the
			// event of the button being turned on changes the choice.
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						selectedType = type;
					}
				}
			});
			Label description = new Label(mainComp, SWT.WRAP);
			description.setText(type.getServiceProvider().getDescription());
			GridData descriptionGD = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			descriptionGD.horizontalIndent = 20;
			description.setLayoutData(descriptionGD);
			Link subDescription = new Link(mainComp, SWT.WRAP);
			subDescription.setText(type.getServiceProvider().getSubDescription());
			GridData subDescriptionGD = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			subDescriptionGD.horizontalIndent = 20;
			// The width hint gives the wrapping link a width to wrap at, so a long sub-description
			// does not widen the page.
			subDescriptionGD.widthHint = 500;
			subDescription.setLayoutData(subDescriptionGD);
			// For a Link, e.text is the href of the clicked anchor, or its text when it has no
			// href, and that is what opens in the external browser.
			subDescription.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					PlatformUtils.showWebPageInExternalBrowser(e.text);
				}
			});
			// True only on the first pass, so the first type starts selected and the page is
			// complete without a click.
			if (selectedType == null) {
				selectedType = type;
				button.setSelection(true);
			}
		}
		// With no types there is nothing to select and selectedType stays null, so the page is
		// incomplete and Finish stays disabled.
		if (types.isEmpty()) {
			new Label(mainComp, SWT.NONE).setText("No way of reporting bugs is installed.");
		}
		setPageComplete(selectedType != null);
		setControl(mainComp);
	}

	/**
	 * Returns the chosen account type's providers, or null when there is none to choose.
	 */
	public BugReportType getSelectedType() {
		return selectedType;
	}
}
