/*
 * Demo filter that keeps demos that are not hidden and have a non-empty "scenarioId" property,
 * which marks them for the multi-node wizard. Its id, label and description are fixed or
 * localized.
 */
package com.pelnelio.studio.internal.demos.ui.wizards;

import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.List;

public class MultiNodeDemoFilter implements IDemoFilter {

  @Override
  public String getId() {
    return "multiNodeDemoFilter";
  }

  public String getName() {
    return getId();
  }

  @Override
  public String getLabel() {
    return Messages.getString("MultiNodeDemoFilter.labelMultiNode");
  }

  @Override
  public String getDescription() {
    return Messages.getString("MultiNodeDemoFilter.descriptionViewDemos");
  }

  @Override
  public IDemoDescriptor[] filter(IDemoDescriptor[] demos) {
    List<IDemoDescriptor> filteredDemos = new ArrayList<IDemoDescriptor>();

    for (IDemoDescriptor demo : demos) {
      // If the demo should not be hidden, then add it to the filtered list
      if (!demo.isHidden()) {
        // The property is cast to String, so a non-String value here throws ClassCastException.
        String scenarioId = (String) demo.getProperty("scenarioId");
        // A demo whose scenarioId is absent or "" is dropped. With inputs scenarioId "s1", null
        // and "", only the first is kept.
        if (scenarioId != null && !scenarioId.isEmpty()) {
          filteredDemos.add(demo);
        }
      }
    }

    // Order of the kept demos matches the input order.
    return filteredDemos.toArray(new IDemoDescriptor[filteredDemos.size()]);
  }

}
