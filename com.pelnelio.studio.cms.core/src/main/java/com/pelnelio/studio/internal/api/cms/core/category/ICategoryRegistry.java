/*
 * Exposes the shared category registry through INSTANCE, which BaseCategory uses to resolve parent
 * ids.
 */
package com.pelnelio.studio.internal.api.cms.core.category;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.studio.internal.cms.category.CategoryRegistry;

public interface ICategoryRegistry extends IRegistry<ICategoryDescriptor> {

  /**
   * Handy point of access.
   */
  public static ICategoryRegistry INSTANCE = CategoryRegistry.create();

}
