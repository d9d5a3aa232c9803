/*
 * Launch item for presentation resources. It hands its title, icon, category, dialog subtitle and
 * id to the XML items base class and reports PRESENTATIONS as its content type. It also opens the
 * base class's dialog tree four levels deep.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.studio.internal.api.cms.core.IContentItemsManager;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import org.eclipse.core.runtime.IPath;

/**
 * Item to launch a resource presentations item
 *
 */
public class PresentationsLaunchItem extends AbstractXMLItemsLaunchItem {

  @Override
  public IPath getRootPath() {
    return null;
  }

  /**
   * Create a presentation launch item
   *
   */
  public PresentationsLaunchItem() {
    // Title and subtitle are looked up from the message bundle at construction, and the last
    // argument passes this class's fully qualified name as a string.
    super(Messages.getString("PresentationsLaunchItem.title"), null, 1, ILaunchItem.ECategory.RESOURCES, //$NON-NLS-1$
          "icon_presentation_brochures_36x36.png", Messages //$NON-NLS-1$
            .getString("PresentationsLaunchItem.dialogSubtitle"), //$NON-NLS-1$
          "com.pelnelio.studio.internal.launcher.ui.PresentationsLaunchItem"); //$NON-NLS-1$
  }

  /*
   *  (non-Javadoc)
   * @see com.pelnelio.studio.internal.launcher.ui.AbstractXMLItemsLaunchItem#createDialog(com.pelnelio.studio.internal.api.launcher .ILaunchContext)
   */
  @Override
  protected ItemsLauncherDialog createDialog(final ILaunchContext context) {
    final ItemsLauncherDialog dialog = super.createDialog(context);
    // The base class may produce no dialog; that null is passed on unchanged, and the expand level
    // is set only on a real dialog.
    if (dialog == null) {
      return null;
    }

    dialog.setExpandToLevel(4);
    return dialog;
  }

  /**
   * True when the content manager currently holds at least one presentation; the manager is
   * queried on every call, so the answer follows later content changes.
   */
  public boolean hasItems() {
    return IContentItemsManager.INSTANCE.getItems(ContentType.PRESENTATIONS).length > 0;
  }

  @Override
  protected ContentType getContentType() {
    return ContentType.PRESENTATIONS;
  }
}
