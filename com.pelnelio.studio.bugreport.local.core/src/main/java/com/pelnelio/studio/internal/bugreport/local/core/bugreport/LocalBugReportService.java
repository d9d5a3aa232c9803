/*
 * Builds a local zip of log files for a bug report rather than sending it anywhere. A caller sets
 * the zip path with setZipFilename, optionally adds files with setExtraFilesToInclude, then calls
 * execute. execute gathers the anonymous file groups plus any existing extra files into a
 * BugReportArchive and writes them to that path. Account, password and controller setters do
 * nothing, and the account getters return null. The outcome is an IStatus: an error for a missing
 * filename or an IOException, a cancel status if the monitor is cancelled, and OK otherwise.
 */
package com.pelnelio.studio.internal.bugreport.local.core.bugreport;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.platform.core.BugReportArchive;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LocalBugReportService implements IBugReportService {

	private final static String EXTRA_FILES_DIR_NAME = "userFiles";

	/**
	 * Archive filled by execute; setLogsUtils keeps only the first value it receives, so later
	 * values leave this field unchanged.
	 */
	private BugReportArchive logsArchiver;
    private String zipFilename;
    private Set<String> extraFiles;
	private String description;

	@Override
	public void setUserAccount(String username, String password) {
	}

	@Override
	public String getUsername() {
		return null;
	}

	@Override
	public String getPassword() {
		return null;
	}
	
	@Override
	public void setDescription(String description) {
		// description has no impact in local archive
	    this.description = description;
	}

    @Override
    public String getDescription() {
        return description;
    }

    @Override
	public IStatus execute(IProgressMonitor monitor) {
        IStatus status = null;

		monitor.setTaskName("Logs files");        
		// Two work units, one after collecting files and one after writing the zip. The monitor is
		// used unchecked, so it must not be null.
		monitor.beginTask("Exporting logs", 2);
		
		try {
            // Checked before anything is collected, so a null or empty name returns an error
            // without building an archive.
            if( zipFilename == null || zipFilename.isEmpty() ) {
                return new Status(IStatus.ERROR, "com.pelnelio.studio.bugreport.core", "Missing zip filename");
            }
            
            // Cancellation is checked before collecting and again before writing, so a cancel
            // between the two steps skips writing the zip.
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            monitor.subTask("collecting files");
            // When an archive is already set, setLogsUtils ignores this new instance, so a second
            // execute on the same service reuses the earlier archive.
            setLogsUtils(new BugReportArchive());
			logsArchiver.addAnonymousFileGroups();

            if (extraFiles != null && !extraFiles.isEmpty()) {
                for (String filePath : extraFiles) {
                    File f = new File(filePath);
                    if (f.exists()) {
                        // Each existing path becomes its own group, built from its parent
                        // directory and the userFiles name, while missing paths are skipped
                        // silently. For example, two files in one folder yield two separate
                        // groups.
                        FileUtils.FileGroup g = new FileUtils.FileGroup(f.getParentFile(), EXTRA_FILES_DIR_NAME);
                        g.addFile(f);
                        logsArchiver.addFileGroup(g);
                    }
                }
            }
            monitor.worked(1);
            
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            monitor.subTask("creating Zip file");
            logsArchiver.writeArchive( zipFilename );
            
            status = new Status(IStatus.OK, "plugin.local.bug.report", "Log files archive created successfully. Please submit archive when reporting problem.");
            monitor.worked(1);
        } catch (IOException e) {
            // An IOException from any step becomes an error status that carries the exception.
            // Other exceptions propagate out of execute.
            status = new Status(IStatus.ERROR, "plugin.local.bug.report", e.getMessage() + "  Invalid file path or disk write error?", e);
        }

        monitor.done();
        
        return status;
	}

	@Override
	public void setLogsUtils(BugReportArchive logsArchiver) {
		if (this.logsArchiver == null) {
			this.logsArchiver = logsArchiver;
		}
	}

	@Override
	public void setController(Object controller) {
	}

    @Override
    public void setZipFilename(String zipFilename) {
        this.zipFilename = zipFilename;
    }

    @Override
    public void setExtraFilesToInclude(Set<String> extraFiles) {
        this.extraFiles = extraFiles;
    }
}
