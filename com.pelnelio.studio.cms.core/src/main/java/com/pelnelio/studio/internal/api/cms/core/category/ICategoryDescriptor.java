package com.pelnelio.studio.internal.api.cms.core.category;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Category node in a tree of categories; a null parent marks a top-level category.
 */
public interface ICategoryDescriptor extends IDescriptor {

  /**
   * @return <code>true</code> if this is a top-level category
   */
  boolean isTopCategory();

  /**
   * @return The parent category or null if this is a top-level category
   */
  ICategoryDescriptor getParentCategory();

}
