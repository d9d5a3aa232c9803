package com.pelnelio.studio.installer.core.scripting;

import com.pelnelio.ide.internal.api.scripting.core.ISLSRegistryModuleBase;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

/**
 * Installer module interface that manages the list of installable packages and their installation states.
 */
public interface ISLSInstallerModule extends ISLSRegistryModuleBase<IPackageDescriptor> {
    /**
     * Fixed identifier of this module. The NON-NLS marker keeps it out of translation because it
     * is a key, not a label.
     */
    public static final String NAME = "installer"; //$NON-NLS-1$

    /**
     * Module interface version, currently 0.
     */
    public static final int VERSION = 0;

    /**
     * Triggers a search for Installable Units that were installed by the Eclipse provisioner for each installable
     * package.
     * 
     * @param monitor
     *            a {@code org.eclipse.core.runtime.IProgressMonitor} instance.
     * @throws CoreException
     */
    void updateInstallationMetadata(IProgressMonitor monitor) throws CoreException;

    /**
     * Adds an update site.
     * 
     * @param updateSite
     *            The update site location string.
     * @throws CoreException
     */
    void addUpdateSite(String updateSite) throws CoreException;

    /**
     * Removes an update site.
     * 
     * @param updateSite
     *            The update site location string.
     * @throws CoreException
     */
    void removeUpdateSite(String updateSite) throws CoreException;

    /**
     * Returns the list of update sites that are accessible by Eclipse provisioner.
     * 
     * @return A {@code java.util.List} object containing update site location strings.
     * @throws CoreException
     */
    List<String> getUpdateSites() throws CoreException;

    /**
     * Creates an installation session with no selections made.
     * 
     * @param monitor
     *            The {@code org.eclipse.core.runtime.IProgressMonitor} instance.
     * @return An object implementing the {@link ISLSInstallerModule.Session} interface.
     * @throws CoreException
     */
    ISLSInstallerModule.Session createSession(IProgressMonitor monitor) throws CoreException;

    /**
     * Returns the current installation state as an {@link ISLSInstallerModule.InstallationState} object.
     * 
     * @return An object implementing {@link ISLSInstallerModule.InstallationState} object.
     */
    ISLSInstallerModule.InstallationState getCurrentInstallationState();

    /**
     * Returns a clean installation state, as an {@link ISLSInstallerModule.InstallationState} object.
     * 
     * @return An object implementing {@link ISLSInstallerModule.InstallationState} object.
     */
    ISLSInstallerModule.InstallationState getCleanInstallationState();

    /**
     * Returns the list of installable descriptors for the first time installation page.
     * 
     * @return A {@code java.util.List} object containing installable descriptors.
     */
    List<IPackageDescriptor> getFirstTimePackages();

    /**
     * Returns the list of installable descriptors for the part support page.
     * 
     * @return A {@code java.util.List} object containing installable descriptors.
     */
    List<IPackageDescriptor> getPartPackages();

    /**
     * Returns the list of installable descriptors for the tools page.
     * 
     * @return A {@code java.util.List} object containing installable descriptors.
     */
    List<IPackageDescriptor> getToolPackages();

    /**
     * Returns the list of installable descriptors for the optional software page.
     * 
     * @return A {@code java.util.List} object containing installable descriptors.
     */
    List<IPackageDescriptor> getOptionalPackages();

    /**
     * Returns the list of installable descriptors that are currently installed.
     * 
     * @return A {@code java.util.List} object containing installable descriptors.
     */
    List<IPackageDescriptor> getInstalledPackages();

    /**
     * Returns all the installable descriptors and their installation states in {@code java.util.Map}.
     * 
     * @return A {@code java.util.Map} object containing entries of an installable descriptor and its installation
     *         state.
     */
    Map<IPackageDescriptor, PackageInstallState> getPackageStates();

    /**
     * Returns the list of installed features.
     * 
     * @param monitor
     *            A {@code org.eclipse.core.runtime.IProgressMonitor} instance.
     * @return A {@code java.util.List} object containing {@link ISLSInstallerModule.Feature} objects.
     * @see ISLSInstallerModule.Feature 
     */
    List<Feature> getInstalledFeatures(IProgressMonitor monitor);

    /**
     * Returns the list of available features.
     * 
     * @param monitor
     *            A {@code org.eclipse.core.runtime.IProgressMonitor} instance.
     * @return A {@code java.util.List} object containing {@link ISLSInstallerModule.Feature} objects.
     * @see ISLSInstallerModule.Feature 
     */
    List<Feature> getAvailableFeatures(IProgressMonitor monitor);

    /**
     * Launches the installation manager working according to the specified installation session.
     * 
     * @param session
     *            An {@link ISLSInstallerModule.Session}
     * @param monitor
     *            A {@code org.eclipse.core.runtime.IProgressMonitor} instance.
     * @throws CoreException
     * @see ISLSInstallerModule.Session
     */
    void updateInstallation(ISLSInstallerModule.Session session, IProgressMonitor monitor) throws CoreException;

    /**
     * Representation of a 'Feature' with corresponding identifier name, label and version.
     */
    public static interface Feature {

        /**
         * Gets the identification of this feature.
         * 
         * @return The ID of this feature.
         */
        String getId();

        /**
         * Gets the label of this feature.
         * 
         * @return The label of this feature.
         */
        String getLabel();

        /**
         * Gets the version of this feature.
         * 
         * @return The version of this feature.
         */
        Version getVersion();

        /**
         * Queries the Installable Unit of this feature.
         * 
         * @return The {@code org.eclipse.equinox.p2.metadata.IInstallableUnit} instance of this feature.
         */
        IInstallableUnit getIU();
    }

    /**
     * Representation of an 'installation state' to be managed.
     */
    public static interface InstallationState {
        /**
         * Creates a {@link ISLSInstallerModule.Workload} instance based on a specified installation session.
         * 
         * @param session
         *            An {@link ISLSInstallerModule.Session} object.
         * @param monitor
         *            A {@code org.eclipse.core.runtime.IProgressMonitor} instance.
         * @return An {@link ISLSInstallerModule.Workload} object.
         * @throws CoreException
         */
        ISLSInstallerModule.Workload createWorkload(ISLSInstallerModule.Session session, IProgressMonitor monitor)
                throws CoreException;
    }

    /**
     * Representation of a 'workload' containing 'product workloads'.
     */
    public static interface Workload {
        /**
         * Queries the map containing 'product workloads'.
         * 
         * @return The {@code java.util.Map} object containing {@link ProductWorkload} objects, and the corresponding
         *         identifiers in keys.
         */
        Map<String, ProductWorkload> getProductWorkloads();
    }

    /**
     * Representation of a 'product workload' containing lists of 'to-install', 'to-remove' and 'to-update' features.
     */
    public static interface ProductWorkload {

        /**
         * Returns the list of features to be installed.
         * 
         * @return The {@code java.util.List} object containing features to be installed.
         */
        List<Feature> getFeaturesToInstall();

        /**
         * Returns the list of features to be removed.
         * 
         * @return The {@code java.util.List} object containing features to be removed.
         */
        List<Feature> getFeaturesToRemove();

        /**
         * Returns the list of features to be updated.
         * 
         * @return The {@code java.util.List} object containing features to be updated.
         */
        List<Feature> getFeaturesToUpdate();
    }

    /**
     * Representation of an 'installation session' that is potentially able to be managed by an installation manager.
     */
    public static interface Session {

        /**
         * Resets selections made related to this session.
         */
        void reset();

        /**
         * Sets the selections related to this session to default.
         */
        void setDefaults();

        /**
         * Creates a copy of {@link IPackageConfiguration} object for a given {@link IPackageDescriptor} object.
         * 
         * @param desc
         *            The {@link IPackageDescriptor} object.
         * @return The {@link IPackageConfiguration} object.
         */
        IPackageConfiguration copyConfiguration(IPackageDescriptor desc);

        /**
         * Creates a copy of the {@link IPackageConfiguration} object for a given {@link IPackageDescriptor} object.
         * 
         * @param desc
         *            The {@link IPackageDescriptor} object to which to this partKit config refers to.
         * @return The {@link IPartKitPackageConfiguration} object.
         * @see IPartKitPackageConfiguration#isAllParts()
         * @see IPartKitPackageConfiguration#setAllParts(boolean)
         */
        IPartKitPackageConfiguration copyPartKitPackageConfiguration(IPackageDescriptor desc);

        /**
         * Adds the given package configurations to selections.
         * 
         * @param configs
         *            the list of {@link IPackageConfiguration} objects.
         */
        void applyConfigurations(List<IPackageConfiguration> configs);

        /**
         * Returns relevant tool-type packages related to this session.
         * 
         * @return The {@code java.util.List} object containing objects implementing {@link IPackageDescriptor}
         *         instances.
         */
        List<IPackageDescriptor> getRelevantToolPackages();

        /**
         * Returns relevant optional packages related to this session.
         * 
         * @return The {@code java.util.List} object containing objects implementing {@link IFeaturePackageDescriptor}
         *         instances.
         */
        List<IFeaturePackageDescriptor> getRelevantOptionalPackages();

        /**
         * Marks the given list of selections to be installed.
         * 
         * @param selections
         *            The {@code java.util.List} of installable IDs that are marked to be installed.
         */
        void markInstall(List<Object> selections);

        /**
         * Marks the given list of previously installed selections to be removed.
         * 
         * @param selections
         *            The {@code java.util.List} of installable IDs that are marked to be removed.
         */
        void markRemove(List<Object> selections);
    }
}
