package com.pelnelio.studio.internal.installer.ui;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Provides icons for Part, Kit, and Category records.
 */
public class BasePartKitLabelProvider extends DescribableLabelProvider {

  /** Cache of image objects for elements */
  private Map<Object, Image> images = new HashMap<Object, Image>();

  /**
   * This provider owns every scaled image in the cache, so each one is disposed here. Clearing the
   * map lets later getImage calls build fresh images.
   */
  public void dispose() {
    for (Image image : images.values())
      image.dispose();
    images.clear();
    super.dispose();
  }

  @Override
  public Image getImage(Object element) {
    // The cache is keyed by element, so it depends on the elements' equals and hashCode.
    Image image = images.get(element);
    if (image != null)
      return image;
    
    ImageDescriptor desc = getImageDescriptor(element);
    if (desc != null) {
      image = desc.createImage();
      // Only the 16x16 scaled copy is cached, so the full-size original is disposed right away.
      Image small = ImageUtils.scaleImage(Display.getDefault(), image, new Point(16,16));
      image.dispose();
      image = small;
      images.put(element, image);
    }       
    // image is null here only when no descriptor was found. Then the superclass label provider
    // supplies the icon.
    if (image != null)
      return image;

    return super.getImage(element);
  }

  /**
   * Any element that is not a part, part group or kit gets the category icon, so this base version
   * never returns null.
   */
  protected ImageDescriptor getImageDescriptor(Object element)
  {
    ImageDescriptor desc = null;
    // isPart is checked first, so an element that is both a part and a group gets the part icon.
    if (isPart(element))
      desc = Activator.partIconDescriptor;
    else if (element instanceof IPartGroupDescriptor)
      desc = Activator.partCategoryIconDescriptor;
    else if (isKit(element))
      desc = Activator.kitIconDescriptor;
    else
      desc = Activator.categoryIconDescriptor;        
    return desc;
  }   

  /**
   * @param obj an object whose icon will be provided
   * @return true if the object is a Part
   */
  protected boolean isPart(Object obj)
  {
    return obj instanceof IPartDescriptor;
  }

  /**
   * @param obj an object whose icon will be provided
   * @return true if the object is a Kit
   */
  protected boolean isKit(Object obj)
  {
    return obj instanceof IKitDescriptor;
  }
  
}
