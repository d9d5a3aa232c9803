/*
 * Runs the installer's add/remove-software and update flows on top of the core installer. open
 * picks a package registry, scans the current installation inside a progress dialog to build a
 * work plan, and hands that plan to a customize wizard. On V2_SHINER or later releases the
 * registry comes from freshly fetched update info; otherwise it is the staging registry. The
 * CoreInstallerUI used by that wizard includes a listener that finishes first-time setup. The
 * per-instance work plan and first-time flag must be set through setWork and setFirstTime before
 * open, as addRemoveSoftware does. Static helpers fetch updates, show notification popups whose
 * contents are remembered as hash digests in configuration preferences, and install prompted
 * updates inside a progress dialog before offering a restart.
 */
package com.pelnelio.studio.internal.api.installer.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.api.ui.custom.ISLSToolTipListener;
import com.pelnelio.ide.internal.api.ui.custom.SLSToolTip;
import com.pelnelio.ide.internal.api.ui.custom.SLSToolTipAdapter;
import com.pelnelio.ide.internal.api.ui.installer.CoreInstallerUI;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.Activator;
import com.pelnelio.studio.internal.installer.ui.customize.CustomizeInstallWizard;
import com.pelnelio.studio.internal.installer.ui.customize.CustomizeInstallWizardDialog;
import com.pelnelio.studio.internal.installer.ui.customize.InstallSizeEstimator;
import com.pelnelio.studio.internal.installer.ui.update.UpdateInstallWizardDialog;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.equinox.internal.p2.ui.sdk.scheduler.AutomaticUpdatePlugin;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * This is a general installer UI for installing packages. It ties together the
 * first page and the core installer dialog.
 */
public class InstallerUI {

    /**
     * The current work plan.  May be {@code null} for initial install.
     */
    private IPackageInstallationWork work;

    /**
     * Are we doing the first time installation wizard?
     */
    private boolean firstTime;

    /**
     * Parent shell for every dialog opened by this instance; it is also passed to each
     * CoreInstallerUI created here.
     */
    private Shell shell;

    /**
     * Listeners supplied by the caller. createUI extends a copy of them, while getInstallerUI uses
     * them as given.
     */
    private ICoreInstallerListener[] callbacks;

    /**
     * Core installer UI. getInstallerUI creates it lazily and createUI replaces it during open, so
     * an installer fetched through getInstaller before open belongs to a CoreInstallerUI that open
     * then replaces.
     */
    private CoreInstallerUI ui;

    /**
     * When no listeners are given, the varargs parameter is an empty array, as in runInstallerUI.
     */
    public InstallerUI(Shell shell, ICoreInstallerListener... callbacks) {
        this.shell = shell;
        this.callbacks = callbacks;
    }

    /**
     * Starts the UI for the installation
     */
    public void open() {
        // The registry depends on release compatibility: V2_SHINER and later read it from the
        // fetched update info, and older modes use the fixed staging registry.
        InstallRegistryInfo regInfo;
        if (P2InstallerUtils.installReleaseCompatibility
                .compareTo(P2InstallerUtils.InstallReleaseCompatibility.V2_SHINER) >= 0) {
            PackageUpdatesInfo updatesInfo;
            try {
                // A cancelled fetch ends open without any dialog. So does a failed one, which
                // ensureUpdatesFetched has already reported before turning it into
                // InterruptedException.
                updatesInfo = ensureUpdatesFetched(shell, false);
            } catch (InterruptedException e) {
                return;
            }
            regInfo = updatesInfo.getRegistryInfo();
        } else {
            regInfo = InstallRegistryInfo.STAGING;
        }

        // A plan set through setWork is reused as is; otherwise the installation is scanned. A
        // freshly built plan stays local and is never stored in this.work.
        IPackageInstallationWork work = null;
        if (this.work != null) {
            work = this.work;
        } else {
            work = createInitialInstallerWork(shell, regInfo);
        }
        // Null means the scan was cancelled or failed; createInitialInstallerWork has already
        // reported any failure.
        if (work == null) {
            return;
        }

        // Runs before the wizard opens, so any later getInstallerUI or getInstaller call returns
        // the listener-extended instance.
        ui = createUI(shell, callbacks);

        final CustomizeInstallWizard newWizard = new CustomizeInstallWizard(this, work);
        newWizard.setFirstTime(firstTime);

        CustomizeInstallWizardDialog dialog = new CustomizeInstallWizardDialog(shell, newWizard);
        dialog.setProgressMonitorAreaVisible(false);
        // The first-time wizard uses a smaller 400 by 460 page, and the full add/remove wizard
        // gets 500 by 640.
        if (firstTime) {
            dialog.setPageSize(400, 460);
        } else {
            dialog.setPageSize(500, 640);
        }
        // create builds the dialog shell that setHelp needs; before create, getShell would return
        // null.
        dialog.create();
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(dialog.getShell(), "com.pelnelio.studio.installer.ui.customizeInstallWizard");
        dialog.open();
    }

    /**
     * Copies the array into a modifiable list because Arrays.asList is fixed-size and cannot take
     * the extra listener. The result is also stored in ui, not only returned.
     */
    private CoreInstallerUI createUI(Shell shell, ICoreInstallerListener[] callbacks) {
        List<ICoreInstallerListener> callbackList = new ArrayList<>(Arrays.asList(callbacks));

        //Special handling for first time install
        callbackList.add(new ICoreInstallerListener() {

            @Override
            public void preStage(PreInstallEvent event) throws CoreException {
                // Nothing
            }

            @Override
            public void postStage(PostInstallEvent event) throws CoreException {
                // Acts only after the INSTALL stage on the effective profile. Other stages, and
                // installs to other profiles, leave the first-time flag and scheduler settings
                // alone.
                if (event.stage == Stage.INSTALL && event.profileId
                        .equals(P2InstallerUtils.getEffectiveProfile())) {
                    P2InstallerUtils.setFirstTimeInstallComplete(true);

                    // set default update scheduler settings
                    setDefaultUpdateSchedulerPrefs();

                    // syncExec runs the dialog on the UI thread and blocks the calling thread
                    // until it closes, so postStage does not return before the user acknowledges
                    // the message.
                    if (SLSP2UpdateSites.hasOfflineInstallSites) {
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                MessageDialog.openInformation(shell,
                                        Messages.getString("InstallerUI.titleOfflineInstall"),
                                        Messages.getString("InstallerUI.offlineInstallerMessage"));
                            }
                        });
                    }
                }
            }
        });

        // Gives a typed listener array with the caller's listeners first and the first-time
        // listener last.
        ui = new CoreInstallerUI(shell,
                callbackList.toArray(new ICoreInstallerListener[callbackList.size()]));
        return ui;
    }


    /**
     * Changes the automatic update schedule only when it is not already "on-schedule". In that
     * case it sets a weekly check on Monday at 1:00 AM and saves the plugin preferences. An
     * existing on-schedule setting keeps its chosen day and hour.
     */
    protected static void setDefaultUpdateSchedulerPrefs() {
        IPreferenceStore prefs = AutomaticUpdatePlugin.getDefault().getPreferenceStore();
        if (prefs != null) {
            String schedule = prefs.getString("schedule");
            if (!"on-schedule".equals(schedule)) {
                prefs.setValue("schedule", "on-schedule"); //$NON-NLS-1$ //$NON-NLS-2$
                prefs.setValue("day", "Every Monday"); //$NON-NLS-1$ //$NON-NLS-2$
                prefs.setValue("hour", "1:00 AM"); //$NON-NLS-1$ //$NON-NLS-2$
                AutomaticUpdatePlugin.getDefault().savePreferences();
            }
        }
    }

    /**
     * Ensures updates have been fetched and returns the updates.
     *
     * @param shell
     * @param force - Forces a new updates fetch.
     * @throws InterruptedException - Thrown if the user cancelled the updates
     *            (fetching) download.
     */
    public static PackageUpdatesInfo ensureUpdatesFetched(final Shell shell, boolean force)
            throws InterruptedException {
        // syncOnSchedulingRule runs before the fetch, with a null monitor, so nothing shows
        // progress for that step.
        P2InstallerUtils.syncOnSchedulingRule(new NullProgressMonitor());
        // Zap the previous one.
        if (force) {
            IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
        }

        // One-element array so the anonymous runnable, which can only capture effectively final
        // locals, can hand back its result.
        final PackageUpdatesInfo[] infos = new PackageUpdatesInfo[1];
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        try {
            // fork=true runs the fetch off the UI thread and cancelable=true enables Cancel. A
            // cancel leaves run as InterruptedException and reaches the caller unchanged.
            dialog.run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    try {
                        infos[0] = IUpdateManager.INSTANCE.ensureUpdatesFetched(monitor);
                    } catch (OperationCanceledException e) {
                        // Maps the monitor's cancellation to InterruptedException, so callers see
                        // a single kind of cancel.
                        throw new InterruptedException();
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InvocationTargetException e1) {
            // The error is shown here and then rethrown as InterruptedException. Callers therefore
            // treat a failed fetch exactly like a cancel and must not report it again.
            Activator.reporter.logAndShowError("Problem checking for updates", e1.getCause());
            throw new InterruptedException();
        }
        return infos[0];
    }

    /**
     * Scans the installation against regInfo and builds a work plan. It returns null when the scan
     * was cancelled or failed; failures are shown to the user and cancellation is silent.
     */
    public static IPackageInstallationWork createInitialInstallerWork(Shell shell,
            InstallRegistryInfo regInfo) {
        final IPackageInstallationState[] installStates = new IPackageInstallationState[1];

        // Subclassed only to give the progress window its own title.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell) {
            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText(Messages.getString("InstallerUI.textPreparingToInstall"));
            };
        };

        try {
            dialog.run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    // Runs in the forked thread. The result comes back through the one-element
                    // array, which stays null if the runnable throws.
                    installStates[0] = createPackageInstallationState(regInfo, monitor);
                }
            });
        } catch (InvocationTargetException e) {
            Activator.reporter.logAndShowError("Failed to scan current installation", e.getCause());
        } catch (InterruptedException e) {
            // Nothing to do here.
        }

        // With a null state this returns null without touching regInfo.
        return createPackageInstallationWork(regInfo, installStates[0]);
    }

    /**
     * Builds a fresh plan from a new scan, resolving the registry the same way open does, and
     * ignores any plan given to setWork. Returns null when the fetch or the scan is cancelled or
     * fails.
     */
    public IPackageInstallationWork createAdditionalInstallerWork() {
        InstallRegistryInfo regInfo;
        if (P2InstallerUtils.installReleaseCompatibility
                .compareTo(P2InstallerUtils.InstallReleaseCompatibility.V2_SHINER) >= 0) {
            PackageUpdatesInfo updatesInfo;
            try {
                updatesInfo = ensureUpdatesFetched(shell, false);
            } catch (InterruptedException e) {
                return null;
            }
            regInfo = updatesInfo.getRegistryInfo();
        } else {
            regInfo = InstallRegistryInfo.STAGING;
        }

        return createInitialInstallerWork(shell, regInfo);
    }

    /**
     * Returns null for a null plan. A plan gets an immediate scheduled size update only when it
     * equals the plan given to setWork.
     */
    public InstallSizeEstimator createInstallSizeEstimatorForWork(IPackageInstallationWork work) {
        if (work == null) {
            return null;
        }
        InstallSizeEstimator estimator = new InstallSizeEstimator(work);
        if (work.equals(this.work)) {
            estimator.scheduleUpdate(work);
        }
        return estimator;
    }


    /**
     * Called in the progress dialog's forked thread. A CoreException from getting the provisioning
     * agent is wrapped in InvocationTargetException, so dialog.run rethrows it and
     * createInitialInstallerWork shows it as a scan failure.
     */
    private static IPackageInstallationState createPackageInstallationState(
            InstallRegistryInfo regInfo, IProgressMonitor monitor)
            throws InterruptedException, InvocationTargetException {
        // IProgressMonitor.UNKNOWN makes the task indeterminate. The two
        // SubProgressMonitor children each take one tick of it.
        monitor.beginTask(Messages.getString("InstallerUI.taskScanningInstallation"), IProgressMonitor.UNKNOWN);
        P2InstallerUtils.syncOnSchedulingRule(new SubProgressMonitor(monitor, 1));

        IProvisioningAgent agent;
        try {
            agent = P2InstallerUtils.getProvisioningAgent();
        } catch (CoreException e) {
            throw new InvocationTargetException(e);
        }
        IPackageInstallationState installState = regInfo.getPackageRegistry()
                .createPackageInstallationState(agent, new SubProgressMonitor(monitor, 1));
        // Reached only when both steps succeed; if either throws, done is not called here.
        monitor.done();
        return installState;
    }

    /**
     * @param regInfo - May be {@code null} if installState is null
     */
    private static IPackageInstallationWork createPackageInstallationWork(
            InstallRegistryInfo regInfo, IPackageInstallationState installState) {
        if (installState != null) {
            IPackageInstallationWork work = regInfo.getPackageRegistry()
                    .createPackageInstallationWork(installState);
            // Every created plan also carries the update manager's latest stored update info.
            work.setPackageUpdatesInfo(IUpdateManager.INSTANCE.getLatestPackageUpdatesInfo());
            return work;
        }
        return null;
    }

    /**
     * @param firstTime the firstTime to set
     */
    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * @param work the work to set
     */
    private void setWork(IPackageInstallationWork work) {
        this.work = work;
    }

    /**
     * Goes through getInstallerUI, so this call creates a CoreInstallerUI if none exists yet.
     */
    public CoreInstaller getInstaller() {
        return getInstallerUI().getInstaller();
    }

    /**
     * Lazily creates a CoreInstallerUI with the caller's listeners only, without the first-time
     * listener that createUI adds. After open has run, the listener-extended instance is returned
     * instead.
     */
    public CoreInstallerUI getInstallerUI() {
        if (ui == null) {
            ui = new CoreInstallerUI(shell, callbacks);
        }
        return ui;
    }

    public static void showUnifiedUpdatesInfoTooltip(PackageUpdatesInfo updatesInfo,
            Control tooltipControl, Rectangle bounds, String helpMessage,
            ISLSToolTipListener listener) {
        // New packages take priority over updates when choosing the header. With nothing to show,
        // the listener receives popupDisposed with a null popup, so a caller waiting for that
        // event still gets it.
        String header = null;
        Collection<IPackageDescriptor> newPkgs = updatesInfo.getNewPackages();
        boolean hasNewPackages = !newPkgs.isEmpty();
        boolean hasAnyUpdates = updatesInfo.hasAnyUpdates();

        if (hasNewPackages) {
            header = Messages.getString("InstallerUI.tooltipHeaderNewSoftware");
        } else if (hasAnyUpdates) {
            header = Messages.getString("InstallerUI.tooltipHeaderSoftwareUpdates");
        } else {
            // No updates to display.
            if (listener != null) {
                listener.popupDisposed(null, false);
            }
            return;
        }

        StringBuilder sb = new StringBuilder();

        // Section titles appear only when both kinds are present, since with one kind the header
        // already names it. Updated packages are always listed before new ones.
        if (hasNewPackages && hasAnyUpdates) {
            sb.append(Messages.getString("InstallerUI.tooltipMessageUpdatedPackages"));
        }
        // Called even for an empty collection, where formatPackages writes only a newline. Example
        // with updates only: the updated-package groups, a newline, another newline from the empty
        // new list, then the help message.
        formatPackages(sb, updatesInfo.getUpdatedPackages());

        if (hasNewPackages && hasAnyUpdates) {
            sb.append(Messages.getString("InstallerUI.tooltipMessageNewPackages"));
        }
        formatPackages(sb, newPkgs);

        sb.append(helpMessage);

        // A plain adapter serves as the internal listener because this popup records nothing on
        // click.
        showTooltip(tooltipControl, bounds, header, sb.toString(), new SLSToolTipAdapter(),
                listener);
    }

    /**
     * Shows a popup only when the set of new packages differs from the one last acknowledged. The
     * stored digest changes only when the user clicks the popup, so a popup that is not clicked
     * comes back on the next call with the same packages.
     */
    public static void showNewSoftwareAvailableTooltip(PackageUpdatesInfo updatesInfo,
            final Control tooltipControl, Rectangle bounds, String helpMessage,
            final ISLSToolTipListener listener) {
        final String prevDigest = getSetting(SETTING_DIGEST_NEW_SOFTWARE);
        final String curDigest = getDigest(updatesInfo.getNewPackages());
        // prevDigest is null until a digest has been saved, and a String never equals null, so the
        // first call always goes on.
        if (curDigest.equals(prevDigest)) {
            if (listener != null) {
                listener.popupDisposed(null, false);
            }
            return;
        }

        String header = null;
        Collection<IPackageDescriptor> newPkgs = updatesInfo.getNewPackages();
        // An empty collection digests to "0"; unless "0" was saved earlier, this check is what
        // stops an empty popup.
        boolean hasNewPackages = !newPkgs.isEmpty();
        if (hasNewPackages) {
            header = Messages.getString("InstallerUI.tooltipHeaderNewSoftware");
        } else {
            // No updates to display.
            if (listener != null) {
                listener.popupDisposed(null, false);
            }
            return;
        }

        StringBuilder sb = new StringBuilder();

        formatPackages(sb, newPkgs);

        sb.append(helpMessage);

        // The adapter captures curDigest, so a click saves the digest computed when the popup was
        // built.
        showTooltip(tooltipControl, bounds, header, sb.toString(), new SLSToolTipAdapter() {
            @Override
            public void popupClicked(SLSToolTip popup, SelectionEvent e) {
                saveSetting(SETTING_DIGEST_NEW_SOFTWARE, curDigest);
            }
        }, listener);
    }

    /**
     * Sums the element hash codes into a long, so the digest depends only on the hash codes, not
     * on their order or on which collection holds them. Elements hashing to 5 and 7 give "12", and
     * any contents whose hash codes add up to the same total give the same digest.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String getDigest(Collection<?>... colls) {
        long info = 0;
        for (Collection<?> coll : colls) {
            for (Object o : coll) {
                info += o.hashCode();
            }
        }
        return Long.toString(info);
    }

    /**
     * Preference key holding the digest of the new packages last acknowledged by a click.
     */
    private static final String SETTING_DIGEST_NEW_SOFTWARE = "digestNewSoftware"; //$NON-NLS-1$

    /**
     * Reads from the configuration scope, which every workspace using this configuration area
     * shares. Returns null when the key was never saved.
     */
    private static String getSetting(String settingId) {
        Preferences prefs = ConfigurationScope.INSTANCE
                .getNode("com.pelnelio.studio.installer.ui");
        return prefs.get(settingId, null);
    }

    /**
     * flush persists the value at once. If it fails, the exception is only logged and the value
     * stays in the in-memory node.
     */
    private static void saveSetting(String settingId, String value) {
        Preferences prefs = ConfigurationScope.INSTANCE
                .getNode("com.pelnelio.studio.installer.ui");
        prefs.put(settingId, value);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            Activator.reporter.logException(e);
        }
    }

    /**
     * Same acknowledge-by-click scheme as the new-software popup. Here the digest covers new kits
     * and new parts together, so a change in either brings the popup back.
     */
    public static void showNewDeviceSupportAvailableTooltip(PackageUpdatesInfo updatesInfo,
            final Control tooltipControl, Rectangle bounds, String helpMessage,
            final ISLSToolTipListener listener) {
        final String prevDigest = getSetting(SETTING_DIGEST_NEW_DEVICE_SUPPORT);
        final String curDigest = getDigest(updatesInfo.getNewKits(), updatesInfo.getNewParts());
        if (curDigest.equals(prevDigest)) {
            if (listener != null) {
                listener.popupDisposed(null, false);
            }
            return;
        }

        String header = null;
        boolean hasNewParts = !updatesInfo.getNewParts().isEmpty();
        boolean hasNewKits = !updatesInfo.getNewKits().isEmpty();
        if (hasNewKits || hasNewParts) {
            header = Messages.getString("InstallerUI.tooltipHeaderNewDeviceSupport");
        } else {
            // No updates to display.
            if (listener != null) {
                listener.popupDisposed(null, false);
            }
            return;
        }

        StringBuilder sb = new StringBuilder();

        // New parts are listed before new kits, each under its own section title.
        if (hasNewParts) {
            sb.append(Messages.getString("InstallerUI.tooltipMessageNewParts"));
            formatParts(sb, updatesInfo.getNewParts());
        }
        if (hasNewKits) {
            sb.append(Messages.getString("InstallerUI.tooltipMessageNewKits"));
            formatKits(sb, updatesInfo.getNewKits());
        }

        sb.append(helpMessage);

        showTooltip(tooltipControl, bounds, header, sb.toString(), new SLSToolTipAdapter() {
            @Override
            public void popupClicked(SLSToolTip popup, SelectionEvent e) {
                saveSetting(SETTING_DIGEST_NEW_DEVICE_SUPPORT, curDigest);
            }
        }, listener);
    }

    /**
     * Preference key for the digest of the new kits and parts last acknowledged by a click.
     */
    private static final String SETTING_DIGEST_NEW_DEVICE_SUPPORT = "digestNewDeviceSupport"; //$NON-NLS-1$

    /**
     * Shows a generic notice without a digest or package lists. It therefore appears on every call
     * while anything is new or updated.
     */
    public static void showUpdatesAvailableTooltip(PackageUpdatesInfo updatesInfo,
            Control tooltipControl, Rectangle bounds, String helpMessage,
            ISLSToolTipListener listener) {
        boolean hasAnything = updatesInfo.hasAnythingNew() || updatesInfo.hasAnyUpdates();
        if (!hasAnything) {
            // Nothing new to display.
            if (listener != null) {
                listener.popupDisposed(null, false);
            }
            return;
        }

        String header = Messages.getString("InstallerUI.headerUpdatesAvailable");
        String text = Messages.getString("InstallerUI.textUpdatesAvailable") + helpMessage;
        showTooltip(tooltipControl, bounds, header, text, new SLSToolTipAdapter(), listener);
    }

    private static void formatPackages(StringBuilder sb, Collection<IPackageDescriptor> pkgs) {
        // Group the package labels by page type
        Map<EPageType, Collection<String>> catToLabel = new TreeMap<>();
        for (IPackageDescriptor pkg : pkgs) {
            EPageType cat = pkg.getPageType();
            if (cat == null) {
                // Packages without a page type are grouped under OTHER.
                cat = EPageType.OTHER;
            }
            String label = pkg.getLabel();
            Collection<String> ents = catToLabel.get(cat);
            if (ents == null) {
                ents = new TreeSet<>();
                catToLabel.put(cat, ents);
            }
            ents.add(label);
        }

        boolean first = true;
        // The bulleted list ends each line with a newline, and this loop adds one more between
        // groups, giving a blank line.
        for (Map.Entry<EPageType, Collection<String>> ent : catToLabel.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("\n");
            }
            sb.append(ent.getKey().getLabel()).append(":\n");
            // Each group is cut once more than ten labels have been written.
            formatTruncatedListBulleted(sb, ent.getValue(), 10);
        }
        // Ends the section with one extra newline, even when pkgs is empty.
        sb.append('\n');
    }

    /**
     * A part whose parent reports no providing bundle id is shown by its parent's label, and the
     * set collapses many such parts into one entry. Parts get their own line only when fewer than
     * ten groups were written. Example: with 12 groups, the group line stops after 11 labels and
     * parts are skipped; with exactly ten groups, total is 10 and parts are skipped too.
     */
    private static void formatParts(StringBuilder sb, Collection<IPartDescriptor> parts) {
        Collection<String> newGroups = new TreeSet<>();
        Collection<String> newParts = new TreeSet<>();

        for (IPartDescriptor part : parts) {
            // The cast requires every part's parent to implement IDescriptorInternal; any other
            // parent throws ClassCastException.
            if (((IDescriptorInternal) part.getParent()).getProvidingBundleId() == null) {
                newGroups.add((part.getParent().getLabel()));
            } else {
                newParts.add(part.getLabel());
            }
        }
        int total = formatTruncatedListOneLine(sb, newGroups, 10);
        if (total < 10) {
            formatTruncatedListOneLine(sb, newParts, 10);
        }
        sb.append("\n");
    }

    /**
     * The TreeSet sorts and deduplicates the kit labels before they are written on one bulleted
     * line.
     */
    private static void formatKits(StringBuilder sb, Collection<IKitDescriptor> kits) {
        Collection<String> newKits = new TreeSet<>();
        for (IKitDescriptor kit : kits) {
            newKits.add(kit.getLabel());
        }
        formatTruncatedListOneLine(sb, newKits, 10);
        sb.append("\n");
    }

    /**
     * Writes one bullet line per item, counting as it goes. The check runs after writing, so with
     * limit 10 eleven items are written before "... and others". Returns the number written, 0 for
     * an empty collection.
     */
    private static int formatTruncatedListBulleted(StringBuilder sb, Collection<String> newItems,
            int limit) {
        int total = 0;
        if (!newItems.isEmpty()) {
            for (String item : newItems) {
                sb.append("\u2022 ").append(item).append('\n');
                if (++total > limit) {
                    sb.append("... and others\n");
                    break;
                }
            }
        }
        return total;
    }

    /**
     * Writes all items comma-separated after a single bullet. As in the bulleted form, the
     * eleventh item with limit 10 triggers "... and others", appended right after that item.
     */
    private static int formatTruncatedListOneLine(StringBuilder sb, Collection<String> newItems,
            int limit) {
        int total = 0;
        if (!newItems.isEmpty()) {
            sb.append("\u2022 ");
            boolean first = true;
            for (String item : newItems) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append(item);
                if (++total > limit) {
                    sb.append("... and others\n");
                    break;
                }
            }
            // Only an untruncated line gets its own closing newline, since the truncation text
            // already ends with one.
            if (total <= limit) {
                sb.append("\n");
            }
        }
        return total;
    }

    private static void showTooltip(final Control tooltipControl, final Rectangle bounds,
            final String text, final String message, final ISLSToolTipListener uiListener,
            final ISLSToolTipListener userListener) {
        // asyncExec lets this be called from any thread and return before the popup exists. The
        // internal listener is attached before the caller's, and the popup gets a timeout of 15 *
        // 1000 ms.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                SLSToolTip popup = SLSToolTip.createPopup(tooltipControl, bounds, text, message);
                popup.addListener(uiListener);
                if (userListener != null) {
                    popup.addListener(userListener);
                }
                popup.setTimeout(15 * 1000);
                popup.setOrientation(SWT.CENTER, SWT.CENTER);
                popup.show();
            }
        });
    }

    public static void findAndInstallUpdates(Shell shell, boolean force) {
        PackageUpdatesInfo prevInfo = IUpdateManager.INSTANCE.getLatestPackageUpdatesInfo();
        PackageUpdatesInfo info;
        try {
            // The stored info is cleared before fetching, so passing force here only repeats a
            // reset that has already happened.
            IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
            info = ensureUpdatesFetched(shell, force);
        } catch (InterruptedException e) {
            return;
        }
        if (info.hasAnyUpdates() || info.hasAnythingNew()) {
            UpdateInstallWizardDialog dialog = new UpdateInstallWizardDialog(shell, info);
            dialog.open();
        } else {
            // Compares identities: when the manager returned the same object it held before this
            // call, the message says the result comes from the last check.
            String msg = prevInfo == info ? Messages.getString("InstallerUI.textNoUpdatesAtLastCheck")
                    : Messages.getString("InstallerUI.textNoUpdatesFound");
            MessageDialog.openInformation(shell,
                    Messages.getString("InstallerUI.titleNoUpdates"), msg);
            // Clears the stored info again after an empty result.
            IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
        }
    }

    /**
     * Form without a preset work plan, so open scans the installation itself.
     */
    public static void addRemoveSoftware(Shell shell, boolean firstTime,
            ICoreInstallerListener... listeners) {
        addRemoveSoftware(shell, firstTime, null, listeners);
    }

    public static void addRemoveSoftware(Shell shell, boolean firstTime, IPackageInstallationWork work,
            ICoreInstallerListener... listeners) {
        InstallerUI installerUI = new InstallerUI(shell, listeners);
        // Both setters must run before open, which reads the first-time flag and the plan.
        installerUI.setFirstTime(firstTime);
        installerUI.setWork(work);
        installerUI.open();
    }

    public static void promptRestart() {
        // Queued on the workbench display, so the question appears after the current UI event
        // finishes. It is skipped if the workbench has started closing by then.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                if (PlatformUI.getWorkbench().isClosing()) {
                    return;
                }
                String title = Messages.getString("InstallerUI.titleApplyChanges");
                String productName;
                IProduct product = Platform.getProduct();
                // Falls back to a name from the message bundle when no product is defined or the
                // product has no name.
                if (product != null && product.getName() != null) {
                    productName = product.getName();
                } else {
                    productName = Messages.getString("InstallerUI.SimplicityStudio");
                }

                String message = MessageFormat.format(
                        Messages.getString("InstallerUI.restartMessage"),
                        productName);

                boolean restart = MessageDialog.openQuestion(SWTUtils.getActiveShell(), title,
                        message);
                if (restart) {
                    // In a PDE launch with install test mode NEW, the workbench is closed after an
                    // explanatory message instead of being restarted.
                    if (DevModeUtils.isPlatformPDELaunch()
                            && P2InstallerUtils.installTestMode == P2InstallerUtils.InstallTestMode.NEW) {
                        MessageDialog.openInformation(SWTUtils.getActiveShell(),
                                Messages.getString("InstallerUI.dialogTitleRestart"),
                                Messages.getString("InstallerUI.dialogMessageInsteadOfRestart"));
                        PlatformUI.getWorkbench().close();
                    } else {
                        PlatformUI.getWorkbench().restart();
                    }
                }
            }
        });
    }

    public static void promptInstallUpdates(Shell shell,
            IPromptedUpdatesGatherer... gatherers) {
        // Does nothing without gatherers. Bullet lines from all gatherers are joined in order,
        // each indented by four spaces, into one yes/no question, and "no" ends the method.
        if (gatherers.length == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (IPromptedUpdatesGatherer gatherer : gatherers) {
            String[] bullets = gatherer.getBulletPoints();
            for (String bullet : bullets) {
                sb.append("    \u2022 ").append(bullet).append('\n');
            }
        }

        boolean result = MessageDialog.openQuestion(shell,
                Messages.getString("InstallerUI.titleUpdateNotice"),
                Messages.getString("InstallerUI.messageUpdateNotice") + sb.toString()
                        + "\n"
                        + Messages.getString("InstallerUI.messageUpdateInstallNow"));
        if (!result) {
            return;
        }

        // promptRestart runs whether installUpdates finished, was cancelled or failed, because
        // installUpdates reports no outcome to its caller.
        installUpdates(shell, gatherers);
        promptRestart();
    }

    /**
     * Always scans against the staging registry and lets each gatherer modify the same plan in
     * turn. It then runs the core installer in a cancelable progress dialog. A cancel returns
     * quietly, and any other failure is logged and shown.
     */
    public static void installUpdates(Shell shell, IPromptedUpdatesGatherer... gatherers) {
        if (gatherers.length == 0) {
            return;
        }
        // A null plan means the scan was cancelled or has already been reported as failed.
        IPackageInstallationWork work = createInitialInstallerWork(shell, InstallRegistryInfo.STAGING);
        if (work == null) {
            return;
        }
        for (IPromptedUpdatesGatherer gatherer : gatherers) {
            gatherer.updateWork(work);
        }

        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        try {
            dialog.run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    runInstallerUI(work, monitor);
                }
            });
        } catch (InterruptedException e) {
            // Reached both for a user cancel and for a cancel-severity CoreException that
            // runInstallerUI converts.
            return;
        } catch (InvocationTargetException e) {
            Activator.reporter.logAndShowError(
                    "Updating failed."
                            + "  Please run the Add/Remove wizard manually.",
                    e);
        }
    }

    /**
     * Runs in the dialog's forked thread. It uses a throwaway InstallerUI with the active shell
     * and no listeners, so the first-time listener is not installed. reset is called before
     * applyTo, so the plan is applied to a freshly reset installer.
     */
    private static void runInstallerUI(IPackageInstallationWork work, IProgressMonitor monitor)
            throws InterruptedException, InvocationTargetException {
        InstallerUI installerUI = new InstallerUI(SWTUtils.getActiveShell());
        CoreInstaller installer = installerUI.getInstaller();
        installer.reset();

        work.applyTo(installer);

        try {
            installerUI.getInstallerUI().run(monitor);
        } catch (CoreException e) {

            // Cancel-severity statuses become InterruptedException, so installUpdates treats them
            // as a user cancel rather than an error.
            if (e.getStatus().getSeverity() == IStatus.CANCEL) {
                throw new InterruptedException();
            } else {
                throw new InvocationTargetException(e);
            }
        }
        // A cancel seen on the monitor after run returned normally is still reported as an
        // interruption.
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }
    }


    /**
     * Chooses help text by the kind of failure. Retryable networking errors and out-of-disk-space
     * errors get specific advice, and anything else gets the generic retry text. The message
     * always states that no changes were made.
     */
    public static void showInstallerError(Throwable cause) {
        String help;
        if (CoreInstaller.isRetryableNetworkingException(cause)) {
            help = "A network error occurred (check the Details)."
                    + "  You may try again or cancel the wizard.";
        } else if (CoreInstaller.isOutOfDiskSpaceException(cause)) {
            help = "Your disk ran out of space during the update.  Free up space and try again BEFORE exiting Studio, or else the installation may be corrupted.";
        } else {
            help = "You may modify your selections and try again, or cancel the wizard.";
        }
        Activator.reporter.logAndShowError("Simplicity Studio encountered some problems while updating.\n\n"
                + "No changes have been made to the installation.\n\n"
                + help,
                cause);
    }

    /**
     * Callers pass implementations to promptInstallUpdates and installUpdates. getBulletPoints
     * supplies the prompt lines, and updateWork adjusts the shared plan before installation, in
     * the order the gatherers are passed.
     */
    public static interface IPromptedUpdatesGatherer {
        void updateWork(IPackageInstallationWork work);

        String[] getBulletPoints();
    }
}
