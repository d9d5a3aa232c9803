/*
 * Two-stage wizard. Its own first page fills the NewProjectDescriptor. getNextPage then gets a
 * type wizard, from the fixed provider id or from the first provider that accepts the current
 * choice, has it add its pages and continues into them. Finish and cancel go to that type wizard,
 * which is disposed when it is replaced or when this wizard is disposed.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.KitPartAndSDKPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.types.BaseProjectWizardTypeProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.framework.FrameworkUtil;

/**
 * The new-project wizard: a kit, part and SDK page, followed by the pages of the wizard of the
 * project type. The type is the fixed one if set, else the first contributed type provider that
 * accepts the first page's choice. Finishing finishes the type wizard.
 */
public class NewMCUProjectWizard extends Wizard implements IProjectWizard {

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(NewMCUProjectWizard.class));

	private final NewProjectDescriptor projectDescriptor = new NewProjectDescriptor();

	private KitPartAndSDKPage kitPartAndSDKPage;

	private String fixedProjectWizardTypeId;

	private IWizard typeWizard;

	private BaseProjectWizardTypeProvider typeProvider;

	public NewMCUProjectWizard() {
		setWindowTitle("New Project"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		// Keeps Next shown even though this wizard adds only one page; the following pages belong
		// to the type wizard.
		setForcePreviousAndNextButtons(true);
	}

	/**
	 * Makes the wizard use the project type contributed with that id, whatever the first page
	 * chooses.
	 */
	public void setFixedProjectWizardTypeId(String id) {
		fixedProjectWizardTypeId = id;
	}

	/**
	 * Creates the first page; subclasses give it their title and rules.
	 */
	protected KitPartAndSDKPage createKitPartAndSDKPage() {
		return new KitPartAndSDKPage("Kit, Part and SDK", "Select the kit, part and SDK of the new project.", true, //$NON-NLS-1$ //$NON-NLS-2$
				true);
	}

	@Override
	public void addPages() {
		kitPartAndSDKPage = createKitPartAndSDKPage();
		addPage(kitPartAndSDKPage);
	}

	@Override
	public INewProjectDescriptor getWriteableProjectDescriptor() {
		return projectDescriptor;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == kitPartAndSDKPage) {
			IWizard wizard = getTypeWizard();
			// With no type wizard the first page has no next page, so the dialog can't go on.
			return wizard != null ? wizard.getStartingPage() : null;
		}
		return super.getNextPage(page);
	}

	@Override
	public boolean canFinish() {
		// Finishing needs an existing type wizard that reports it can finish. This wizard's own
		// page alone never allows it.
		return typeWizard != null && typeWizard.canFinish();
	}

	/**
	 * Finishes the type wizard, unless one of its pages is shown: the wizard dialog then finishes it
	 * itself, before this wizard.
	 */
	@Override
	public boolean performFinish() {
		if (typeWizard == null) {
			return false;
		}
		IWizardPage current = getContainer().getCurrentPage();
		return (current != null && current.getWizard() == typeWizard) || typeWizard.performFinish();
	}

	@Override
	public boolean performCancel() {
		// Without a type wizard, cancel always goes ahead.
		return typeWizard == null || typeWizard.performCancel();
	}

	@Override
	public void dispose() {
		if (typeWizard != null) {
			typeWizard.dispose();
		}
		super.dispose();
	}

	private IWizard getTypeWizard() {
		// A fixed type never changes, so its wizard is made once; otherwise the provider is looked
		// up again, as the first page's choice may need another type.
		if (typeWizard != null && fixedProjectWizardTypeId != null) {
			return typeWizard;
		}
		try {
			BaseProjectWizardTypeProvider provider = null;
			if (fixedProjectWizardTypeId != null) {
				provider = BaseProjectWizardTypeProvider.find(fixedProjectWizardTypeId);
			} else {
				// Providers are tried in getAll order against the current descriptor, and the
				// first that accepts wins.
				ProjectSetupTypeInfo info = new ProjectSetupTypeInfo(projectDescriptor);
				for (BaseProjectWizardTypeProvider candidate : BaseProjectWizardTypeProvider.getAll()) {
					if (candidate.acceptProjectTypeFor(info)) {
						provider = candidate;
						break;
					}
				}
			}
			// The type wizard is rebuilt when none exists, dropped when no provider accepts, and
			// replaced when the provider's class changes. A provider of the same class keeps the
			// existing wizard and the pages the user already filled.
			if (typeWizard == null || provider == null || provider.getClass() != typeProvider.getClass()) {
				if (typeWizard != null) {
					typeWizard.dispose();
					typeWizard = null;
				}
				typeProvider = provider;
				if (provider != null) {
					typeWizard = provider.createTypeWizard(this);
					// The type wizard gets this wizard's dialog container, so its pages are shown
					// in the same dialog.
					typeWizard.setContainer(getContainer());
					typeWizard.addPages();
				}
			}
		} catch (CoreException e) {
			// A provider that fails to create its wizard is logged. The method then returns
			// whatever type wizard is left, which may be null.
			reporter.logError("Could not create the project type wizard", e); //$NON-NLS-1$
		}
		return typeWizard;
	}
}
