/*
 * Tells the base content-item detector to read presentations from the single presentations.xml
 * file in the common presentations XML directory.
 */
package com.pelnelio.studio.presentation.common;

import com.pelnelio.studio.internal.api.cms.core.BaseContentItemsDetector;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public class CommonPresentationsDetector extends BaseContentItemsDetector {
  
  public CommonPresentationsDetector() {
    // This message is handed to the base detector while it scans.
    super("Scanning presentations...");
  }
  
  @Override
  protected List<IPath> gatherXMLPaths() {
    IPath path = PresentationsDetectionUtils.getPresentationsXMLDirectory();
    return singleXMLPathHelper(path.append("presentations.xml"));
  }
  
}
