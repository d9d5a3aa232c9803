/*
 * Gives the base category detector one category file, presentationsCat.xml, in the common
 * presentations XML directory.
 */
package com.pelnelio.studio.presentation.common;

import com.pelnelio.studio.internal.api.cms.core.category.BaseCategoryDetector;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class CommonPresentationsCategoryDetector extends BaseCategoryDetector {
  
  @Override
  protected List<File> getCategoryFiles() {
    IPath path = PresentationsDetectionUtils.getPresentationsXMLDirectory();
    // If the feature root is not found, this is resolved against the empty fallback path.
    return Arrays.asList(path.append("presentationsCat.xml").toFile());
  }
  
}
