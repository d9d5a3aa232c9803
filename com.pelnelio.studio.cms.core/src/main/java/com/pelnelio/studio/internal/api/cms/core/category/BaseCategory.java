/*
 * Wraps an MCategory model object as a category descriptor and finds its parent lazily, through
 * the shared category registry, from the parent id stored in its properties. Each property read
 * first moves any value left in the model's raw properties map into the property access layer, so
 * older models migrate on first read.
 */
package com.pelnelio.studio.internal.api.cms.core.category;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelFactory;
import com.pelnelio.studio.internal.api.cms.core.model.MCategory;

public class BaseCategory extends BaseDescriptor implements ICategoryDescriptor {
  
  protected ICategoryDescriptor parent;
  
  public BaseCategory() {
    this(CMSModelFactory.eINSTANCE.createMCategory());
  }
  
  public BaseCategory(MDescriptor desc) {
    super(desc);
    parent = null;
  }

  public BaseCategory(MDescriptor desc, ICategoryDescriptor parentCategory) {
    super(desc);
    parent = parentCategory;
  }
  
  @Override
  public ICategoryDescriptor getParentCategory() { 
    // A null cache, whether set by a constructor or left by a failed lookup, means the registry is
    // searched again on every call, including for top categories.
    if (parent == null) {
      String parentId = (String)getProperty(CategoryProperties.PARENT_CATEGORY_ID);
      parent = ICategoryRegistry.INSTANCE.findDescriptor(parentId);
    }
    return parent;
  }
  
  protected String getDefaultPropertyScope() {
    return CategoryProperties.PROPERTY_SCOPE;
  }
  
  @Override
  public Object getProperty(String key) {
    // Special handling to auto-migrate model from UI Property to CMS properties
    String mprop = mdesc.getProperties().get(key); 
    // The raw value is moved only when the access layer holds no non-default value for the key.
    // The key is then removed from the raw map, so the move happens once.
    if (getPropertyAccess().isValueNonDefault(key) == false && mprop != null) {
      setProperty(key, mprop);
      mdesc.getProperties().remove(key);
    }
    
    return super.getProperty(key);
  }

  @Override
  public boolean isTopCategory(){
    if (getParentCategory() == null) {
      return true;      
    }
    return false;
  }

  @Override
  public MCategory getModel() {
    return (MCategory)super.getModel();
  }
  
  @Override
  public String toString() {
    return mdesc.getLabel();
  }

}
