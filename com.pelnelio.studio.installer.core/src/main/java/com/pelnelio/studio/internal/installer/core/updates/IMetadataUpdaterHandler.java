/*
 * Contract for one metadata stage of an update: take a snapshot of current state, fetch metadata
 * from the required IUs, then record differences into PackageUpdatesInfo; the namespace keys the
 * stage's IUs.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public interface IMetadataUpdaterHandler {

    public String getNamespace();

    public void fetchCurrentState(IProgressMonitor monitor);

    public void fetchMetadata(Collection<IInstallableUnit> requirements, IProgressMonitor monitor);

    public void detectDiffs(PackageUpdatesInfo updatesInfo);

}
