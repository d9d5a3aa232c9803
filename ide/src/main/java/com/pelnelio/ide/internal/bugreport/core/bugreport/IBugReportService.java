/*
 * Declares the contract of a single bug report. A wizard sets the account, description and
 * controller, and where used the log archive, zip path and extra files. Then execute makes the
 * report and returns a status carrying a message for the user. The last three setters have empty
 * defaults, so a service overrides only those it uses.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

import com.pelnelio.ide.internal.api.platform.core.BugReportArchive;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A way of reporting a bug, e.g. writing the logs to a local zip file or filing a case at a support
 * web portal. An {@link IBugReportServiceProvider} makes it, and the wizard of the matching
 * {@link IBugReportUIProvider} works with it.
 */
public interface IBugReportService {

	/**
	 * Sets the user account the report is made with.
	 */
	void setUserAccount(String username, String password);

	/**
	 * Counterpart of setUserAccount.
	 */
	String getUsername();

	/**
	 * Counterpart of setUserAccount.
	 */
	String getPassword();

	/**
	 * Sets the user's description of the bug.
	 */
	void setDescription(String description);

	/**
	 * Counterpart of setDescription.
	 */
	String getDescription();

	/**
	 * Gives the service the control it works through, e.g. the browser of a web-portal wizard. A
	 * service that needs none ignores it.
	 */
	void setController(Object controller);

	/**
	 * Makes the report.
	 *
	 * @return the outcome, with a message for the user
	 */
	IStatus execute(IProgressMonitor monitor);

	/**
	 * Sets the archive that collects the log files. A service that sends no logs ignores it.
	 */
	default void setLogsUtils(BugReportArchive logsArchiver) {
	}

	/**
	 * Sets the path of the zip file to write. A service that writes no zip file ignores it.
	 */
	default void setZipFilename(String zipFilename) {
	}

	/**
	 * Sets the paths of the user's files to add to the logs. A service that sends no logs ignores
	 * them.
	 */
	default void setExtraFilesToInclude(Set<String> extraFiles) {
	}
}
