package com.pelnelio.studio.internal.demos.ui.wizards.pages;

import com.pelnelio.studio.internal.api.demos.ui.util.BaseDemosWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A dead-end page to denote that no wizard exists for a demo handler.
 */
public class DeadEndPage extends BaseDemosWizardPage {

	public DeadEndPage() {
		super("deadEndPage");
		// Marked complete up front because the page has no input, so it never blocks the wizard.
		setPageComplete(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// An empty composite, as the page shows nothing.
		Composite c = new Composite(parent, SWT.NONE);
		setControl(c);
	}

}
