/*
 * Finds which installed feature groups in a p2 profile have updates and resolves them into a
 * concrete update plan. check runs two phases in order. checkForUpdates loads every reachable
 * metadata repository, asks the planner for replacement candidates for each profile IU matched by
 * the query, and stores them in rawUpdatesMap. fetchExactUpdates then keeps feature groups with an
 * acceptable candidate, resolves a p2 UpdateOperation over them and fills updatesMap. The planner
 * service is fetched lazily and cached on the instance.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.internal.api.core.StatusUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.Update;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.Version;

@SuppressWarnings("restriction")
public class BaseUpdateChecker {
    public static boolean DEBUG = false;
    public static boolean TRACE = false;

    /**
     * May be null; checkForUpdates then queries every IU in the profile.
     */
    private IQuery<IInstallableUnit> query;
    private IProfile profile;
    private final IProvisioningAgent agent;
    private IPlanner planner;

    /**
     * Installed IU mapped to all planner candidates; only IUs with at least one candidate appear
     * as keys.
     */
    private Map<IInstallableUnit, Collection<IInstallableUnit>> rawUpdatesMap;
    /**
     * Installed IU mapped to the replacement chosen by the resolved UpdateOperation; stays null
     * until fetchExactUpdates reaches the resolve step.
     */
    private Map<IInstallableUnit, IInstallableUnit> updatesMap;

    public BaseUpdateChecker(IProvisioningAgent agent, IProfile profile, IQuery<IInstallableUnit> query) {
        this.agent = agent;
        this.profile = profile;
        this.query = query;
    }

    /**
     * Progress is reported against an unknown total, with one tick for loading repositories, one
     * for the profile query and one per IU asked of the planner; cancellation is checked after
     * each of these steps.
     */
    private Map<IInstallableUnit, Collection<IInstallableUnit>> checkForUpdates(IProfile profile, IQuery<IInstallableUnit> query, IProgressMonitor monitor) {
        monitor.beginTask("", IProgressMonitor.UNKNOWN);

        ProvisioningContext context = new ProvisioningContext(agent);
        // The context is limited to repositories that actually loaded, so the planner only draws
        // candidates from those.
        context.setMetadataRepositories(getAvailableRepositories(new SubProgressMonitor(monitor, 1)));

        if (monitor.isCanceled())
            throw new OperationCanceledException();

        // Reassigns only the parameter; the query field is left unchanged.
        if (query == null)
            query = QueryUtil.createIUAnyQuery();
        Iterator<IInstallableUnit> iter = profile.query(query, new SubProgressMonitor(monitor, 1)).iterator();

        if (monitor.isCanceled())
            throw new OperationCanceledException();

        Map<IInstallableUnit, Collection<IInstallableUnit>> iusWithUpdates = new HashMap<IInstallableUnit, Collection<IInstallableUnit>>();
        while (iter.hasNext()) {
            IInstallableUnit iu = iter.next();
            IQueryResult<IInstallableUnit> replacements = getPlanner().updatesFor(iu, context, new SubProgressMonitor(monitor, 1));

            if (monitor.isCanceled())
                throw new OperationCanceledException();

            // IUs with no replacements are left out, so every key in the returned map has
            // candidates.
            if (!replacements.isEmpty())
                iusWithUpdates.put(iu, replacements.toUnmodifiableSet());
        }

        monitor.done();
        return iusWithUpdates;
    }

    /**
     * Loads each known metadata repository and returns only the URIs that loaded; progress has one
     * unit per repository.
     */
    public URI[] getAvailableRepositories(IProgressMonitor monitor) {
        // Called before the known list is read so that the studio repositories are part of it.
        SLSP2UpdateSites.ensureStudioReposAdded();
        IMetadataRepositoryManager repoMgr = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
        URI[] repositories = repoMgr.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
        monitor.beginTask("", repositories.length);
        ArrayList<URI> available = new ArrayList<URI>();

        for (int i = 0; i < repositories.length; i++)
            try {
                repoMgr.loadRepository(repositories[i], new SubProgressMonitor(monitor, 1));

                // This check sits inside the try, but OperationCanceledException is not a
                // ProvisionException, so it escapes the catch and ends the whole loop.
                if (monitor.isCanceled())
                    throw new OperationCanceledException();

                available.add(repositories[i]);
            } catch (ProvisionException e) {
                // A repository that is not found is dropped without a log entry; other load
                // failures are logged and dropped as well.
                if (e.getStatus().getCode() != ProvisionException.REPOSITORY_NOT_FOUND)
                    Activator.reporter.logError("problem loading repositories", e);
            }

        return available.toArray(new URI[available.size()]);
    }

    /**
     * The planner is looked up once and cached; an agent without a planner service yields
     * IllegalStateException.
     */
    private IPlanner getPlanner() {
        if (planner == null) {
            planner = (IPlanner) agent.getService(IPlanner.SERVICE_NAME);
            if (planner == null)
                throw new IllegalStateException("Provisioning system has not been initialized");
        }

        return planner;
    }

    /**
     * A null monitor is replaced, so callers may pass null. The two phases must run in this order
     * because fetchExactUpdates reads rawUpdatesMap written by the first.
     */
    public void check(IProgressMonitor monitor) throws OperationCanceledException, CoreException {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        monitor.beginTask("", IProgressMonitor.UNKNOWN);

        monitor.subTask("Updating list of features");
        rawUpdatesMap = checkForUpdates(profile, query, new SubProgressMonitor(monitor, 1));

        monitor.subTask("Resolving updates");
        fetchExactUpdates(new SubProgressMonitor(monitor, 1));
    }

    private void fetchExactUpdates(SubProgressMonitor monitor) throws CoreException {
        Set<IInstallableUnit> toUpdate = new HashSet<IInstallableUnit>();

        for (Map.Entry<IInstallableUnit, Collection<IInstallableUnit>> ent : rawUpdatesMap.entrySet()) {
            IInstallableUnit iu = ent.getKey();

            // Only feature groups are queued; plain bundles and other IUs with candidates are
            // ignored.
            if (!iu.getId().endsWith(".feature.group")) {
                continue;
            }

            // The OSGi Version constructor below needs an OSGi-compatible version string, so other
            // versions are logged and skipped.
            if (!iu.getVersion().isOSGiCompatible()) {
                Activator.reporter.logWarning("ignoring: " + iu);
                continue;
            }

            Version iuVersion = new Version(iu.getVersion().getOriginal());

            IInstallableUnit latestUpdate = null;
            Version latestVersion = null;

            for (IInstallableUnit uiu : ent.getValue()) {
                if (!uiu.getVersion().isOSGiCompatible()) {
                    Activator.reporter.logWarning("ignoring: " + uiu);
                    continue;
                }

                Version uiuVersion = new Version(uiu.getVersion().getOriginal());

                // only updates within the same major version that stay on the same side of minor 100
                if (iuVersion.getMajor() != uiuVersion.getMajor())
                    continue;
                // Example: installed 2.5.0 with candidates 2.7.0, 2.101.0 and 3.0.0 keeps only
                // 2.7.0, because 2.101.0 crosses minor 100 and 3.0.0 changes major.
                if ((iuVersion.getMinor() < 100) != (uiuVersion.getMinor() < 100))
                    continue;

                // Keeps the highest passing candidate. The IU is queued when any candidate passed,
                // and the actual replacement is left to the UpdateOperation.
                if (latestUpdate == null || uiuVersion.compareTo(latestVersion) > 0) {
                    latestUpdate = uiu;
                    latestVersion = uiuVersion;
                }
            }

            if (latestUpdate != null)
                toUpdate.add(iu);
        }

        // p2 resolves the whole set in one operation against the checker's profile.
        UpdateOperation updateOperation = new UpdateOperation(new ProvisioningSession(agent), toUpdate);
        updateOperation.setProfileId(profile.getProfileId());

        IStatus status = updateOperation.resolveModal(monitor);
        // Because the map is created before the severity check, getUpdatesMap gives an empty map
        // rather than a previous result when resolution fails.
        updatesMap = new HashMap<IInstallableUnit, IInstallableUnit>(); // keep this valid in all cases
        // IStatus.CANCEL is numerically above ERROR, so a cancelled resolve also takes this
        // failure path.
        if (status.getSeverity() >= IStatus.ERROR) {
            System.err.println("Update failure trying to update:");
            System.err.println("\t" + TextUtils.catenateStrings(toUpdate, "\n\t"));
            System.err.println(StatusUtils.statusToString(status));

            // The resolve status is kept as the cause of the thrown exception.
            throw Activator.reporter.newCoreException("Could not resolve updates.\n\n" +
                    "Check your settings under Install/Update > Available Software Sites.", new CoreException(status));
        }

        // Each possible update pairs an installed IU with its replacement.
        for (Update update : updateOperation.getPossibleUpdates())
            updatesMap.put(update.toUpdate, update.replacement);
    }


    public Map<IInstallableUnit, IInstallableUnit> getUpdatesMap() {
        return updatesMap;
    }
}
