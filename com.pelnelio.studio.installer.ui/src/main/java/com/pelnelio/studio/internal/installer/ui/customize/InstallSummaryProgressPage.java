/*
 * Shows the install, update and remove lists for a pending installation inside one collapsible
 * details item that fills the wizard page. The lists come from a CoreInstaller, either built from
 * the work each time the page is shown or supplied through setInstaller. updateData copies the
 * installer's per-profile IU maps into three summary sections. A deferred UI step then either
 * shows a "no changes" label or sizes a sash to the non-empty sections. Nothing is displayed until
 * an installer exists, and updateData also expects createControl to have built the sections.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.ide.internal.api.ui.installer.InstallSummaryComposite;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ExpandAdapter;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * The Class InstallSummaryProgressPage provides a page for showing how the installation is
 * progressing.
 */
public class InstallSummaryProgressPage extends WizardPage {
    // --------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------

    /** The install to be performed. */
    private IPackageInstallationWork work;

    /** The installer to be used. */
    private CoreInstaller installer;

    /** The to install section. */
    private InstallSummaryComposite toInstallSection;

    /** The to remove section. */
    private InstallSummaryComposite toRemoveSection;

    /** The expand item. */
    private CExpandItem expandItem;

    /** The expand bar. */
    private CExpandBar expandBar;

    /** The sash. */
    private SashForm sash;

    /** The label indicating no work. */
    private Label noWorkLabel;

    /** The details panel. */
    private Composite details;

    /** The to update section. */
    private InstallSummaryComposite toUpdateSection;

    // --------------------------------------------------------------------------------
    // Public Methods
    // --------------------------------------------------------------------------------

    /**
     * Instantiates a new install summary progress page.
     *
     * @param work the work
     */
    public InstallSummaryProgressPage(IPackageInstallationWork work) {
        super("progressPage", Messages.getString("InstallSummaryProgressPage.titleUpdatingInstallation"), null); //$NON-NLS-1$ //$NON-NLS-2$
        this.work = work;
        this.setDescription(Messages.getString("InstallSummaryProgressPage.descriptionSimlicityStudioInstalling")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(container);
        // The container becomes the page control before its children exist, and setInstaller later
        // re-enables this same control through getControl.
        setControl(container);

        createAdvancedSection(container);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(container, "com.pelnelio.studio.installer.ui.wizard_install_progress"); //$NON-NLS-1$
    }

    /**
     * Creates the advanced section.
     *
     * @param parent the parent
     */
    private void createAdvancedSection(final Composite parent) {
        // The expand bar holds a single item that wraps the details panel built by createDetails.
        expandBar = new CExpandBar(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(expandBar);

        // The title colours are copied from the parent so that the item header matches the page
        // around it.
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("COLOR_TITLE_FOREGROUND", parent.getForeground());
        attrs.put("COLOR_TITLE_BACKGROUND", parent.getBackground());
        attrs.put("COLOR_TITLE_BACKGROUND_FILL", parent.getBackground());
        attrs.put("FLAG_OPAQUE", true);
        attrs.put("FLAG_INDICATOR_RIGHT", false);

        expandItem = new CExpandItem(expandBar, SWT.NONE);
        expandItem.setAttributes(attrs);
        expandItem.setText(Messages.getString("InstallSummaryProgressPage.labelDetails")); //$NON-NLS-1$

        expandItem.setControl(createDetails(expandBar));
        // 500 is only a starting height; the resize listener below replaces it once the parent is
        // laid out.
        expandItem.setHeight(500);

        parent.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
                // The item fills the parent's client area less 24 pixels for the bar's own title
                // row. For example, a parent 400 pixels high gives an item 376 pixels high.
                expandItem.setHeight(parent.getClientArea().height - 24 /* title bar in the expand bar */);
            }
        });

        expandBar.addExpandListener(new ExpandAdapter() {

            @Override
            public void itemExpanded(ExpandEvent e) {
                // Expanding the item refreshes the lists so that they reflect the current
                // installer.
                updateData();
            }
        });
    }

    /**
     * Creates the details.
     *
     * @param parent the parent
     * @return the composite
     */
    private Composite createDetails(Composite parent) {
        details = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(details);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(details);

        noWorkLabel = new Label(details, SWT.WRAP);
        noWorkLabel.setText(Messages.getString("InstallSummaryProgressPage.labelNoChangesToInstallation")); //$NON-NLS-1$
        // The label and the sash share the details panel, and updateData shows exactly one of them
        // at a time.
        LayoutUtils.createIndented(details).grab(true, true).applyTo(noWorkLabel);

        sash = new SashForm(details, SWT.VERTICAL | SWT.SMOOTH);
        sash.setBackground(ColorConstants.button);
        LayoutUtils.createIndented(details).align(SWT.FILL, SWT.CENTER).applyTo(sash);

        // The sections are created in the order update, install, remove. updateData relies on this
        // order, because each sash weight array is indexed by it.
        toUpdateSection = new InstallSummaryComposite(sash, work.getProvisioningAgent(), Messages.getString("InstallSummaryProgressPage.labelFeatureUpdated")); //$NON-NLS-1$
        toInstallSection = new InstallSummaryComposite(sash, work.getProvisioningAgent(), Messages.getString("InstallSummaryProgressPage.labelFeaturesInstalled")); //$NON-NLS-1$
        toRemoveSection = new InstallSummaryComposite(sash, work.getProvisioningAgent(), Messages.getString("InstallSummaryProgressPage.labelFeaturesRemoved")); //$NON-NLS-1$

        // The sections are filled immediately only if an installer has already been set; otherwise
        // updateData returns without changing them.
        updateData();

        return details;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Each time the page is shown, a new installer is built from the current work. This
            // replaces any installer passed earlier to setInstaller, so the lists always match the
            // latest selections.
            installer = new CoreInstaller();
            work.applyTo(installer);
            updateData();

            expandItem.setExpanded(true);
        }
    }

    /**
     * Update data.
     */
    private void updateData() {
        // Without an installer there are no IU maps, so the sections keep whatever they last
        // showed.
        if (installer == null) {
            return;
        }

        // The sections are filled synchronously, and the show-or-hide decision is deferred to the
        // UI queue. That decision reads the maps back from the sections rather than from the
        // installer.
        toUpdateSection.setProfileToIUs(installer.getProfileUpdateIUs());
        toInstallSection.setProfileToIUs(installer.getProfileInstallIUs());
        toRemoveSection.setProfileToIUs(installer.getProfileRemoveIUs());
        org.eclipse.swt.widgets.Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                boolean nothingToUpdate = toUpdateSection.getProfileToIUs().isEmpty();
                boolean nothingToInstall = toInstallSection.getProfileToIUs().isEmpty();
                boolean nothingToRemove = toRemoveSection.getProfileToIUs().isEmpty();
                if (nothingToInstall && nothingToRemove && nothingToUpdate) {
                    LayoutUtils.setVisibleAndIncluded(noWorkLabel, true);
                    LayoutUtils.setVisibleAndIncluded(sash, false);
                    // While the sash is hidden, its weights are reset to an even split.
                    sash.setWeights(new int[] { 33, 33, 33 });
                } else {
                    LayoutUtils.setVisibleAndIncluded(noWorkLabel, false);
                    LayoutUtils.setVisibleAndIncluded(sash, true);
                    // Collapse sections that have nothing to show.
                    int updateWeight = nothingToUpdate ? 0 : 50;
                    int installWeight = nothingToInstall ? 0 : 50;
                    int removeWeight = nothingToRemove ? 0 : 50;
                    // Each non-empty section gets weight 50 and each empty one gets 0, so the
                    // empty ones collapse. For example, with no updates the array is {0, 50, 50},
                    // and install and remove each take half of the sash.
                    sash.setWeights(new int[] { updateWeight, installWeight, removeWeight });
                }
                // The panel is laid out first so that its client area reflects the new visibility
                // before the item height is taken from it.
                details.layout(true, true);
                expandItem.setHeight(details.getClientArea().height);
            }
        });
    }

    /**
     * Set the installer to use.
     *
     * @param installer the installer
     */
    public void setInstaller(CoreInstaller installer) {
        // The installer is stored even before the controls exist. A refresh is only queued once
        // the sections have been built, which is detected through toInstallSection.
        this.installer = installer;
        if (toInstallSection != null) {
            org.eclipse.swt.widgets.Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    // The page may have been disposed before this queued runnable runs, so it
                    // checks the section first and stops if it is gone.
                    if (toInstallSection.isDisposed()) {
                        return;
                    }
                    updateData();
                    // After the refresh, the whole control tree of the page is enabled again.
                    SWTUtils.setEnabledFull(InstallSummaryProgressPage.this.getControl(), true);
                }
            });
        }
    }

    /**
     * Sets the work.
     *
     * @param work the new work
     */
    public void setWork(IPackageInstallationWork work) {
        // The new work is used only at the next setVisible(true). The sections keep the
        // provisioning agent they received from the earlier work when they were created.
        this.work = work;
    }
}
