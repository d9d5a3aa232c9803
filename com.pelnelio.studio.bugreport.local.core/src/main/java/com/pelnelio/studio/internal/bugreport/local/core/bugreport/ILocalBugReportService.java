package com.pelnelio.studio.internal.bugreport.local.core.bugreport;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Local archive bug report service interface.
 * Adapted to be an IAdaptable.
 *
 */
public interface ILocalBugReportService extends IAdaptable {}
