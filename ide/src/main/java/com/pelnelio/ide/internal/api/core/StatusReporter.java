/*
 * Builds statuses tagged with one plug-in id and sends them to a log. The log methods wrap a
 * message and an optional exception into a status through newStatus and pass it to log. Log writes
 * to the bundle's platform log, or to standard error when there is no bundle or the platform is
 * not running. The new* methods build the same statuses and core exceptions without logging them,
 * for callers that throw or collect them.
 */
package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates statuses for one bundle and writes them to the platform log.
 */
public class StatusReporter {

	private final Bundle bundle;

	private final String pluginId;

	/**
	 * @param bundle
	 *            the bundle whose log receives the statuses; its symbolic name is the plug-in id of every status
	 */
	public StatusReporter(Bundle bundle) {
		this.bundle = bundle;
		// The id is resolved once, so every status from this reporter carries the same id; without
		// a bundle a fixed default id is used.
		this.pluginId = bundle != null ? bundle.getSymbolicName() : "com.pelnelio.ide"; //$NON-NLS-1$
	}

	public String getPluginId() {
		return pluginId;
	}

	/**
	 * Writes the status to the bundle's log, or to the standard error stream when the platform is not running.
	 */
	public void log(IStatus status) {
		if (status == null) {
			return;
		}
		// The bundle's log is only used while the platform runs; in a plain unit test, for
		// example, output goes to standard error instead.
		if (bundle != null && Platform.isRunning()) {
			ILog.of(bundle).log(status);
		} else {
			System.err.println(status);
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}

	public void logInfo(String message) {
		log(newStatus(IStatus.INFO, message, null));
	}

	public void logWarning(String message) {
		log(newWarningStatus(message));
	}

	public void logWarning(String message, Throwable exception) {
		log(newStatus(IStatus.WARNING, message, exception));
	}

	public void logError(String message) {
		log(newStatus(IStatus.ERROR, message, null));
	}

	public void logError(String message, Throwable exception) {
		log(newErrorStatus(message, exception));
	}

	/**
	 * Logs the exception; a {@link CoreException} is logged with its own status.
	 */
	public void logException(Throwable exception) {
		if (exception instanceof CoreException) {
			// The original status is logged as it is, so its severity, plug-in id and children are
			// kept rather than turned into a new error.
			log(((CoreException) exception).getStatus());
		} else {
			log(newErrorStatus(null, exception));
		}
	}

	public IStatus newStatus(int severity, String message, Throwable exception) {
		// A null message never reaches the status: newStatus(ERROR, null, new IOException("disk
		// full")) gets "disk full", and with no exception message it gets the empty string.
		if (message == null) {
			message = exception != null && exception.getMessage() != null ? exception.getMessage() : ""; //$NON-NLS-1$
		}
		return new Status(severity, pluginId, message, exception);
	}

	public IStatus newErrorStatus(String message) {
		return newStatus(IStatus.ERROR, message, null);
	}

	public IStatus newErrorStatus(String message, Throwable exception) {
		return newStatus(IStatus.ERROR, message, exception);
	}

	public IStatus newWarningStatus(String message) {
		return newStatus(IStatus.WARNING, message, null);
	}

	public CoreException newCoreException(String message) {
		return new CoreException(newErrorStatus(message));
	}

	/**
	 * A cause that is a {@link CoreException} keeps its status when no message is given.
	 */
	public CoreException newCoreException(String message, Throwable exception) {
		// Reusing the cause's status keeps its severity and id; any given message makes a new
		// error status with the cause attached.
		if (message == null && exception instanceof CoreException) {
			return new CoreException(((CoreException) exception).getStatus());
		}
		return new CoreException(newErrorStatus(message, exception));
	}
}
