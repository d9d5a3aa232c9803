package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.BasePackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.IIUVisitor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.IUVisitorEngine;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.expression.ExpressionUtil;
import org.eclipse.equinox.p2.query.ExpressionMatchQuery;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The Class InstallSizeEstimator is responsible for calculating and presenting the result of an
 * installation size estimate on some number of install size widgets.
 */
public class InstallSizeEstimator {

    // --------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------

    /** The update job. */
    private Job updateJob;

    /** The disk size. */
    private String diskSize;

    /** The download size. */
    private String downloadSize;

    /** The list of pages that have this estimate's UI. */
    private List<IInstallSizeEstimateWidget> installPages;

    /** The installation work whose becoming installed size is being estimated. */
    private IPackageInstallationWork work;

    /** Listens to any changes in work and estimates if necessary. */
    private IPackageInstallationWorkListener workListener;

    /**
     * Cache of IU sizes. Maps IU ID to (disk size, download size).
     */
    private Map<String, Pair<Long, Long>> iuSizes = new HashMap<>();

    /** currently running job appears to finish at this time. */
    protected long finishTime;

    /**
     * Whether the current estimate is a freeing operation.
     */
    private boolean bDiskFreed = false;

    /**
     * When the job most recently scheduled to re-estimate the result was fired. Used to cancel
     * in-progress jobs.
     */
    private long jobFireTime;

    /**
     * The new products size
     */
    private String productsSize;

    /**
     * The engine, reused across updates.
     */
    private IUVisitorEngine engine;

    // --------------------------------------------------------------------------------
    // Public Methods
    // --------------------------------------------------------------------------------

    /**
     * Instantiates a new install size estimator.
     *
     * @param work the work
     */
    public InstallSizeEstimator(IPackageInstallationWork work) {
        this.work = work;
        installPages = new ArrayList<>();
        workListener = new BasePackageInstallationWorkListener() {

            @Override
            public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> newStates) {
                // A null result means the previous job has not finished yet.
                if (updateJob != null && updateJob.getResult() == null) {
                    updateJob.cancel();
                }
                // When there is nothing pending, all three values are shown as "---" and no job is
                // scheduled.
                if (work != null && work.isDirty()) {
                    scheduleUpdate(work);
                } else {
                    bDiskFreed = false;
                    diskSize = "---";
                    downloadSize = "---";
                    productsSize = "---";
                    updateEstText();
                }
            }
        };
        work.addListener(workListener);
    }

    /**
     * Dispose.
     */
    public void dispose() {
        work.removeListener(workListener);
    }

    /**
     * Creates the estimate widget.
     *
     * @param parent the parent panel
     * @param style the control style
     * @param newFirstTime whether this is the install wizard's first panel, where other strings are
     * used.
     * @return the composite
     */
    public IInstallSizeEstimateWidget createEstimateWidget(Composite parent, int style, boolean newFirstTime) {
        IInstallSizeEstimateWidget widget;
        if (newFirstTime) {
            widget = new InstallSizeEstimateWidgetFirstTime(parent, style);
        } else {
            widget = new InstallSizeEstimateWidget(parent, style);
        }
        installPages.add(widget);
        return widget;
    }

    /**
     * Update.
     *
     * @param work the work to estimate
     * @param installer the installer
     * @param monitor the monitor
     * @return true, if successful
     */
    protected boolean update(IPackageInstallationWork work, CoreInstaller installer, IProgressMonitor monitor) {
        long estRawDownloadSize = 0;
        long estRawDiskSize = 0;
        IProvisioningAgent agent = work.getProvisioningAgent();
        // The engine is built once, with the first call's monitor, and kept for later updates.
        if (engine == null) {
            engine = new IUVisitorEngine(agent, monitor);
        }

        IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
        IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME);
        IArtifactRepository[] repositories = getRepos(monitor, agent);

        Pair<Long, Long> sizes = getSizes(agent, metadataManager, artifactManager, repositories, installer.getInstallIUs(), work, true,
                new SubProgressMonitor(monitor, installer.getInstallIUs().length));
        if (sizes == null) {
            return false;
        }
        estRawDiskSize = sizes.first;
        estRawDownloadSize = sizes.second;

        sizes = getSizes(agent, metadataManager, artifactManager, repositories, installer.getRemoveIUs(), work, false,
                new SubProgressMonitor(monitor, installer.getRemoveIUs().length));
        if (sizes == null) {
            return false;
        }
        // Only the disk size of removed IUs is subtracted; removal never reduces the download
        // estimate.
        estRawDiskSize -= sizes.first;
        // A negative net size is shown as its magnitude, with the freed flag set. For example,
        // installing 300 MB and removing 500 MB shows "200 MB" freed.
        if (estRawDiskSize >= 0) {
            diskSize = formatNumber(estRawDiskSize);
            bDiskFreed = false;
        } else {
            diskSize = formatNumber(-estRawDiskSize);
            bDiskFreed = true;
        }

        downloadSize = formatNumber(estRawDownloadSize);
        productsSize = "" + getProducts(work, new SubProgressMonitor(monitor, work.getRelevantParts().size()));

        updateEstText();
        return true;
    }

    /**
     * Update the text in the install pages with the current estimate.
     */
    private void updateEstText() {
        // Copy the strings so each queued UI update shows the values present when it was queued,
        // even if a later estimate overwrites the fields first.
        final String estDiskSize = diskSize;
        final String estDownloadSize = downloadSize;
        final String estProductsSize = productsSize;
        for (final IInstallSizeEstimateWidget widget : installPages) {
            // Widgets may only be touched on the UI thread, while update runs on the job's thread.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    // The page can be closed before the queued runnable runs.
                    if (!widget.isDisposed()) {
                        widget.setEstSizeText(estDiskSize, estDownloadSize, estProductsSize, bDiskFreed);
                    }
                }
            });
        }
    }

    /**
     * Gets the repos.
     *
     * @param monitor the progress monitor
     * @param agent the provisioning agent
     * @return the repos
     */
    private IArtifactRepository[] getRepos(IProgressMonitor monitor, IProvisioningAgent agent) {
        ProvisioningContext context = new ProvisioningContext(agent);
        IQueryable<IArtifactRepository> repoQueryable = context.getArtifactRepositories(monitor);
        IQuery<IArtifactRepository> all = new ExpressionMatchQuery<>(IArtifactRepository.class, ExpressionUtil.TRUE_EXPRESSION);
        return repoQueryable.query(all, monitor).toArray(IArtifactRepository.class);
    }

    /**
     * Gets the sizes of a number of IUs.
     *
     * @param agent the agent
     * @param metaManager the metadata manager
     * @param artManager the artifact manager
     * @param repositories the repos
     * @param ius the list of IU IDs
     * @param work the work whose listener fired time must match
     * @param adding whether adding IUs; if false, only installed IUs are counted
     * @param monitor the monitor
     * @return (disk size, download size)
     */
    private Pair<Long, Long> getSizes(IProvisioningAgent agent, IMetadataRepositoryManager metaManager, IArtifactRepositoryManager artManager,
            IArtifactRepository[] repositories, String[] ius, IPackageInstallationWork work, boolean adding, IProgressMonitor monitor) {
        IInstallationProfileInfo profileInfo = work.getCurrentState().getProfileMap().get(P2InstallerUtils.getEffectiveProfile());
        long estRawDiskSize = 0;
        long estDownloadSize = 0;

        monitor.beginTask("", ius.length);
        for (String iu : ius) {
            // When adding, count IUs that are not yet installed, or all of them if the profile has
            // no info. When removing, count only installed IUs, so a missing profile info counts
            // nothing.
            if ((adding ? ((profileInfo == null) || (!profileInfo.isInstalled(iu))) : ((profileInfo != null) && profileInfo.isInstalled(iu)))) {
                // Sizes are cached by IU ID for the life of this estimator and are never
                // refreshed, so a later update reuses them without querying the repositories
                // again.
                Pair<Long, Long> sizes = iuSizes.get(iu);
                if (sizes == null) {
                    sizes = fetchIUSizes(agent, metaManager, artManager, repositories, iu);
                    iuSizes.put(iu, sizes);
                }
                estRawDiskSize += sizes.first;
                estDownloadSize += sizes.second;
                // See if the listener has fired.
                if (work.getListenerFiredTime() > jobFireTime) {
                    return null;
                }
                if (monitor.isCanceled()) {
                    return null;
                }
                // Progress is counted only for IUs that pass the filter, so the monitor may end
                // short of its total.
                monitor.worked(1);
            }
        }
        return new Pair<>(estRawDiskSize, estDownloadSize);
    }

    /**
     * Gets the number of new products to install.
     *
     * @param work the work
     * @param monitor the progress monitor
     * @return the new products to install
     */
    private Long getProducts(IPackageInstallationWork work, IProgressMonitor monitor) {
        long estProductsSize = 0;
        Set<IPartDescriptor> parts = work.getRelevantParts();
        for (IPartDescriptor partDesc : parts) {
            // A relevant part counts as a new product only when the part manager does not know its
            // ID yet.
            if (Part.manager().find(partDesc.getId()) == null) {
                estProductsSize++;
            }
            // See if the listener has fired.
            if (work.getListenerFiredTime() > jobFireTime) {
                return null;
            }
            if (monitor.isCanceled()) {
                return null;
            }

            monitor.worked(1);
        }

        return estProductsSize;
    }

    /**
     * Fetch sizes for an IU.
     *
     * @param agent the agent
     * @param metaManager the metadata manager
     * @param artManager the artifact manager
     * @param repositories the repositories
     * @param iu the IU
     * @return the sizes
     */
    private Pair<Long, Long> fetchIUSizes(IProvisioningAgent agent, IMetadataRepositoryManager metaManager, final IArtifactRepositoryManager artManager,
            IArtifactRepository[] repositories, String iu) {
        final long[] estRawDiskSize = new long[1];
        final long[] estDownloadSize = new long[1];

        final Set<String> artifacts = new HashSet<>();
        IQuery<IInstallableUnit> query = P2InstallerUtils.createIUQueryForString(iu);
        IQueryResult<IInstallableUnit> result = metaManager.query(query, new NullProgressMonitor());
        for (IInstallableUnit unit : result.toSet()) {
            engine.accept(unit, new NullProgressMonitor(), new IIUVisitor() {

                @Override
                public void visitArtifact(Object ref, ArtifactInfo info) {
                    String external = info.cap.toString();
                    // The set is local to this call, so an artifact reached through several units
                    // matching the same IU string is counted once. Artifacts shared between
                    // different IU IDs are counted once per ID.
                    if (artifacts.add(external)) {

                        // Each newly seen artifact adds half its reported download size to the
                        // download estimate and its full disk size to the disk estimate. For
                        // example, an artifact reporting 10 MB download and 25 MB disk adds 5 MB
                        // and 25 MB.
                        estDownloadSize[0] += info.downloadSize / 2;
                        estRawDiskSize[0] += info.diskSize;
                        // Artifacts whose name contains "_root." also add their download size to
                        // the disk estimate, on top of their disk size.
                        if (info.cap.getName().contains("_root.")) {
                            estRawDiskSize[0] += info.downloadSize;
                        }
                    }
                }
            });
        }
        return new Pair<>(estRawDiskSize[0], estDownloadSize[0]);
    }

    /**
     * Formats the number.
     *
     * @param size the size to format
     * @return the formatted number in KB, MB or GB
     */
    private String formatNumber(long size) {
        // Units are decimal. 1,500,000,000 gives "1.50 GB", and 2,500,000 gives "2 MB" because
        // integer division truncates. Exactly 1,000,000 falls through to "1000 KB", and anything
        // under 1000 shows "0 KB".
        if (size > 1000000000) {
            return String.format("%1.2f GB", size / 1000000000.0);
        } else if (size > 1000000) {
            return (size / 1000000) + " MB";
        } else {
            return (size / 1000) + " KB";
        }
    }

    /**
     * Schedule update.
     *
     * @param work the work to apply
     */
    public void scheduleUpdate(IPackageInstallationWork work) {
        if (work != null) {
            // The job compares this stamp with the work's current fire time to detect selections
            // made after scheduling.
            jobFireTime = work.getListenerFiredTime();
        }
        // Resetting the finish time makes the delayed "calculating" text appear unless this run
        // finishes first.
        finishTime = 0;
        setAllCalcText();
        final CoreInstaller installer = new CoreInstaller();
        work.applyTo(installer);
        updateJob = new Job(Messages.getString("InstallSizeEstimator.jobTextCalculatingInstallSize")) { //$NON-NLS-1$

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // A stale stamp, a cancelled run or a failed update all land in the else branch,
                // which starts a fresh estimate unless the run was cancelled.
                if (work.getListenerFiredTime() <= jobFireTime && update(work, installer, monitor)) {
                    finishTime = System.currentTimeMillis();
                    return Status.OK_STATUS;
                } else {
                    finishTime = 0;
                    if (!monitor.isCanceled()) {
                        scheduleUpdate(work);
                    }
                    return Status.CANCEL_STATUS;
                }
            }
        };
        updateJob.setUser(false);
        updateJob.schedule();
    }

    /**
     * Sets the all calc text to give the user some visual feedback, unless the estimate finishes
     * within a short delay.
     */
    private void setAllCalcText() {
        final long startTime = System.currentTimeMillis();
        // timerExec must run on the UI thread. syncExec makes the caller wait until the timer is
        // registered.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                Display.getDefault().timerExec(500, new Runnable() {

                    @Override
                    public void run() {
                        // The text is replaced only if no estimate finished after this call
                        // started. This keeps a quick result from flashing "calculating" first.
                        if (startTime > finishTime) {
                            for (IInstallSizeEstimateWidget widget : installPages) {
                                widget.setCalcText();
                            }
                            return;
                        }
                    }
                });
            }

        });
    }
}
