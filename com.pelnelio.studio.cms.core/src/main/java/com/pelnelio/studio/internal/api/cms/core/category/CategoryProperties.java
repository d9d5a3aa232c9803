package com.pelnelio.studio.internal.api.cms.core.category;

public class CategoryProperties {

  /**
   * Scope that BaseCategory.getDefaultPropertyScope returns for category properties.
   */
  public static final String PROPERTY_SCOPE = "categories";
  
  // Standard category properties
  public static final String PARENT_CATEGORY_ID = "parentCategoryId";
  
  private CategoryProperties() {
        // Prevent class from being instantiated.
  }
}
