package com.pelnelio.studio.internal.api.installer.ui;

import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * This interface represents the final page for a package installation. It lists the packages
 * available for installation, lets the user select them, and provides the installation work for
 * the selected {@link IPackageDescriptor}s.
 */
public interface IPackageWizardPage extends IWizardPage {

    /**
     * Refresh the UI with available packages
     */
    public void refreshAvailable();

    /**
     * Provides the installer work to be completed.
     * @return the installation work
     */
    public IPackageInstallationWork getInstallerWork();

    /**
     * Select all installable listed packages
     */
    public void selectAll(boolean isSelected);

    /**
     * Select no listed packages
     */
    void selectNone();

    /**
     * Produces list of all selected packages
     * @return all package selected
     */
    public IPackageDescriptor[] getPackages();
}
