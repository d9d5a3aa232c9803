/*
 * Supplies the launcher with a single entry that opens the demos wizard. The entry is an anonymous
 * ILaunchItem built once in the constructor. It returns localized text, a fixed icon URL, the
 * TOOLS category and the id "demo", and hands launching to DemosWizardUtils with the caller's
 * context.
 */
package com.pelnelio.studio.internal.demos.ui;

import com.pelnelio.studio.internal.api.demos.ui.util.DemosWizardUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class DemoWizardLaunchItemProvider implements ILaunchItemsProvider {

  /**
   * Created once by the constructor and reused, so every getLaunchItems call returns the same item
   * instance.
   */
  private ILaunchItem launchItem;

  public DemoWizardLaunchItemProvider() {
    createLaunchItem();
  }

  private void createLaunchItem() {
    launchItem = new ILaunchItem() {

      @Override
      public String getToolTipText() {
        return Messages.getString("DemoWizardLaunchItemProvider.tooltipBrowseRunDemos");
      }

      @Override
      public String getText() {
        return Messages.getString("DemoWizardLaunchItemProvider.textDemos");
      }

      @Override
      public int getPriority() {
        return 6;
      }

      @Override
      public URL getImageURL() {
        try {
          // The platform:/plugin URL points into this bundle's images folder. If the URL cannot be
          // built, the error is logged through Activator.reporter and null is returned instead of
          // an icon.
          return new URL("platform:/plugin/com.pelnelio.studio.demos.ui/images/icon_demos_36x36.png");
        } catch (MalformedURLException e) {
          Activator.reporter.logError("could not get image", e);
          return null;
        }
      }

      @Override
      public ECategory getCategory() {
        return ECategory.TOOLS;
      }

      @Override
      public void launch(ILaunchContext context) {
        // The launch context passed in by the launcher is forwarded unchanged to the wizard
        // utility.
        DemosWizardUtils.launchDemosWizard(context);
      }

      @Override
      public boolean hasNewContent() {
        // Always false, so this entry never reports new content.
        return false;
      }

      @Override
      public String getId() {
        return "demo";
      }
    };
  }

  @Override
  public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
    // The constructor always sets launchItem, so in practice this returns a one-element immutable
    // list. The empty-list branch covers an unset item.
    if (launchItem != null) {
      return Collections.singletonList(launchItem);
    }
    return Collections.emptyList();
  }

}
