/*
 * UI-thread job that starts demos through an IDemoHandler. Each constructor fills a different set
 * of fields. One takes a root demo with a map of demos to foundation devices, and the other takes
 * a map of demos to TCF devices. runInUIThread chooses the matching handler.start overload
 * according to which fields are set.
 */
package com.pelnelio.studio.internal.demos.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class DemosLaunchJob extends UIJob {

  /**
   * rootDemo and demos are set only by the three-argument constructor, and tcfDemos only by the
   * two-argument one.
   */
  IDemoDescriptor rootDemo;
  Map<IDemoDescriptor, IDevice> demos;

  IDemoHandler handler;
  Map<IDemoDescriptor, com.pelnelio.ide.internal.api.tcf.core.IDevice> tcfDemos;

  public DemosLaunchJob(IDemoHandler handler,
      Map<IDemoDescriptor, com.pelnelio.ide.internal.api.tcf.core.IDevice> nodes) {
    super(Messages.getString("DemosLaunchJob.jobStartingDemo"));
    this.handler = handler;
    this.tcfDemos = nodes;

  }

  public DemosLaunchJob(IDemoDescriptor rootDemo, IDemoHandler handler,
      Map<IDemoDescriptor, IDevice> nodes) {
    super(Messages.getString("DemosLaunchJob.jobStartingDemos"));
    this.rootDemo = rootDemo;
    this.handler = handler;
    this.demos = nodes;
  }

  /**
   * Counts entries of the root-demo map, so it needs a job built with the three-argument
   * constructor, which is the one that sets demos.
   */
  public int size() {
    return demos.size();
  }

  @Override
  public IStatus runInUIThread(IProgressMonitor monitor) {
    try {
      monitor.beginTask("", IProgressMonitor.UNKNOWN);
      // A cancel checked before anything starts returns CANCEL_STATUS, and no handler call is
      // made.
      if (monitor.isCanceled()) {
        return Status.CANCEL_STATUS;
      }

      // The root-demo path wins when both of its fields are set. Otherwise the TCF map is used. If
      // neither is set, nothing starts, yet OK_STATUS is still returned.
      if (rootDemo != null && demos != null) {
        handler.start(rootDemo, demos);
      } else if (tcfDemos != null) {
        handler.start(tcfDemos);
      }
      return Status.OK_STATUS;

    } catch (CoreException e) {
      // A CoreException from the handler becomes the job's result status, so the job framework
      // reports the handler's own status.
      return e.getStatus();
    } finally {
      // Runs on every exit path, including cancel and error, so the monitor is always closed.
      monitor.done();
    }
  }

}
