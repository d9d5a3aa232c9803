/*
 * Finds where the common presentations feature lives and builds its doc/presentations directory
 * from there. In a PDE launch the root comes from the dev project map, otherwise from the install
 * path. Failures are logged through the Activator's reporter, so the bundle must have started
 * first.
 */
package com.pelnelio.studio.presentation.common;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PresentationsDetectionUtils {
  
  public static IPath getPresentationsFeatureRoot() {
    IPath rootPath = null;
    try {
      if (DevModeUtils.isPlatformPDELaunch()) {
        // Returns null if the feature project is not in the map, which the directory lookup then
        // handles.
        rootPath = DevModeUtils.getProjectMap().get("com.pelnelio.studio.presentation.common-feature");
      }
      else { // Not in Dev mode. Installed version.
        rootPath = DevUtils.getInstallPath();
      }
    } catch (Exception e) {
      // A failed lookup is only logged and leaves rootPath null, so callers get null rather than
      // an exception.
      Activator.reporter.logError("Could not find xml path for common presentations", e);
    }
    return rootPath;
  }
  
  public static IPath getPresentationsXMLDirectory() {
    IPath presentationsFeatureRoot = getPresentationsFeatureRoot();
    if (presentationsFeatureRoot == null) {
      Activator.reporter.logException(ExceptionUtils.newMinimalStackException("Failed to find path for common features."));
      // The fallback is an empty path, so the detectors still get a path to append their file
      // names to.
      return new Path("");
    }
    else {
      return presentationsFeatureRoot.append("doc").append("presentations");
    }
  }
  
}
