/*
 * Demo filter that keeps every demo not marked hidden. It has a fixed id, localized label and
 * description, and getName returns the id.
 */
package com.pelnelio.studio.internal.demos.ui.wizards;

import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.List;

public class AllDemoFilter implements IDemoFilter {

  @Override
  public String getId() {
    return "allDemoFilter";
  }

  public String getName() {
    return getId();
  }

  @Override
  public String getLabel() {
    return Messages.getString("AllDemoFilter.labelAll");
  }

  @Override
  public String getDescription() {
    return Messages.getString("AllDemoFilter.descriptionViewAllDemos");
  }

  @Override
  public IDemoDescriptor[] filter(IDemoDescriptor[] demos) {
    List<IDemoDescriptor> filteredDemos = new ArrayList<IDemoDescriptor>();

    // Order is kept. For example, with input [a, hidden b, c], the output is [a, c].
    for (IDemoDescriptor demo : demos) {
      // If the demo should not be hidden, then add it to the filtered list
      if (!demo.isHidden()) {
        filteredDemos.add(demo);
      }
    }

    // Returns a new array sized to the kept demos. It is empty when every demo is hidden or the
    // input is empty.
    return filteredDemos.toArray(new IDemoDescriptor[filteredDemos.size()]);
  }

}
