/*
 * Abstract category detector whose quick scan appends every category built from each file that the
 * subclass returns from getCategoryFiles. Directory detection always reports false.
 */
package com.pelnelio.studio.internal.api.cms.core.category;

import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.studio.internal.api.cms.core.ContentManagementUtils;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class BaseCategoryDetector extends BaseDetector<ICategoryDescriptor> implements ICategoryDetector {

  public BaseCategoryDetector() {
    super("Scanning categories...", ICategoryDescriptor.class);
  } 

  protected boolean detectInDirectory(List<ICategoryDescriptor> descs, File dir) {
    return false;
  }
  
  protected void quickScan(List<ICategoryDescriptor> descs, IProgressMonitor monitor, String partId) {
    // Results are appended without clearing or deduplicating, so a category found in two files is
    // added twice.
    for (File catFile : getCategoryFiles()) {
      descs.addAll(ContentManagementUtils.createCategoriesFromFile(catFile));
    }
  }

  // Hook for subclasses to determine which category files to load
  protected abstract List<File> getCategoryFiles();

}
