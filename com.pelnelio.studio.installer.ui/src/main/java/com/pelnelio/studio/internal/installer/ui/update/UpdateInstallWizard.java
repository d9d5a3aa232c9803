/*
 * Wizard with a single updates page. On finish, it runs the page's performUpdates on a forked,
 * cancelable thread and shows the dialog's progress area for the duration of the run. Cancellation
 * ends quietly, other failures are shown as installer errors, and the restart prompt appears only
 * after success.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.studio.internal.api.installer.core.InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

/**
 * The Update Install Wizard shows the available updates and installs them.
 */
public class UpdateInstallWizard extends Wizard {
  
  private UpdateInstallWizardPage updateInstallPage;
  private PackageUpdatesInfo info;

  public UpdateInstallWizard(PackageUpdatesInfo info) {
    this.info = info;
    setWindowTitle(Messages.getString("UpdateInstallWizard.titleUpdates")); //$NON-NLS-1$
    setDefaultPageImageDescriptor(Activator.getImageDescriptor("images/banner_discovery.png"));
    setNeedsProgressMonitor(true);
  }

  @Override
  public void addPages() {
    this.updateInstallPage = new UpdateInstallWizardPage(this);
    addPage(this.updateInstallPage);
  }
  
  /**
   * Only an UpdateInstallWizardDialog container has a progress area to toggle; other containers
   * are left unchanged.
   */
  protected void showProgress(boolean show) {
    if ( getContainer() instanceof UpdateInstallWizardDialog ) {
      ((UpdateInstallWizardDialog)getContainer()).showProgressMonitor(show);
    }
  }

  @Override
  public boolean performFinish() {
    showProgress(true);
    try {
      // Runs forked and cancelable. A CoreException with CANCEL severity becomes
      // InterruptedException and is ignored below. Any other CoreException is wrapped and shown
      // through showInstallerError with its original cause. Returns true only when the run
      // finishes without an exception.
      getContainer().run(true, true, new IRunnableWithProgress(){
        public void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
          boolean promptForRestart = false;
          try {
            updateInstallPage.performUpdates(monitor);
            promptForRestart = true;
          } catch (CoreException e) {
            if ( e.getStatus().getSeverity() == IStatus.CANCEL ) {
              throw new InterruptedException();
            } else {
              throw new InvocationTargetException(e);
            }
          } finally {
            // Runs on success and failure alike: the refresh at next startup is always requested,
            // but the restart prompt only once performUpdates has returned.
            monitor.done();
            // make sure we refresh on the next startup
            InstallerUtils.refreshNextStartup();
            if ( promptForRestart ) {
              InstallerUI.promptRestart();
            }
          }
        }});
      return true;
    } catch (InvocationTargetException e) {
      InstallerUI.showInstallerError(e.getCause());
    } catch (InterruptedException e) {
      // ignored
    } finally {
      // Hides the progress area whether finishing succeeded, failed or was cancelled.
      showProgress(false);
    }
    return false;
  }

  public PackageUpdatesInfo getUpdatesInfo() {
    return this.info;
  }
  
}
