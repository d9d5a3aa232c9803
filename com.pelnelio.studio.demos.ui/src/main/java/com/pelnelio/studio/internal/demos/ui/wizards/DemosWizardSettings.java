/*
 * Persists and restores the demos wizard's last chosen demo, handler and filter in an
 * IDialogSettings section. As a listener, each change callback writes the chosen item's id under a
 * fixed key. The getSaved methods read those ids back and resolve them against the demo registry,
 * the handler lookup and the list of available filters.
 */
package com.pelnelio.studio.internal.demos.ui.wizards;

import com.pelnelio.studio.internal.api.demos.core.Demo;
import com.pelnelio.studio.internal.api.demos.core.DemoUtils;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;
import com.pelnelio.studio.internal.api.demos.ui.util.DemosWizardUtils;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Utility class for managing settings of the demos wizard
 */
public class DemosWizardSettings implements IDemosWizard.IDemoSelectionChangedListener, IDemosWizard.IDemoHandlerChangedListener, IDemosWizard.IDemoFilterChangedListener {

  /**
   * Keys inside the given settings section. Each new selection overwrites the value stored under
   * its key.
   */
  private static final String LAST_SELECTED_DEMO_ID = "lastSelectedDemoId";
  private static final String LAST_SELECTED_HANDLER_ID = "lastSelectedHandlerId";
  private static final String LAST_SELECTED_FILTER_ID = "lastSelectedFilterId";

  /**
   * Supplied by the caller and written to directly, so changes land in whatever section the caller
   * passed.
   */
  IDialogSettings settings;

  public DemosWizardSettings(IDialogSettings settings) {
    this.settings = settings;
  }

  public IDemoDescriptor getSavedDemo(Map<String, String> compatInput) {
    String id = settings.get(LAST_SELECTED_DEMO_ID);
    // The saved id is looked up in the registry built from compatInput.
    return Demo.registry(compatInput).findDescriptor(id);
  }

  public IDemoHandler getSavedHandler() {
    String id = settings.get(LAST_SELECTED_HANDLER_ID);
    // Resolves the stored handler id through DemoUtils, which makes the result depend entirely on
    // that lookup.
    return DemoUtils.getDemoHandlerById(id);
  }

  public IDemoFilter getSavedFilter() {
    String id = settings.get(LAST_SELECTED_FILTER_ID);

    // Returns the first filter whose id equals the stored id. If no key was ever saved, id is
    // null, equals returns false for every filter, and the result is null.
    for (IDemoFilter filter : DemosWizardUtils.getDemoFilters()) {
      if (filter.getId().equals(id)) {
        return filter;
      }
    }
    return null;
  }

  @Override
  public void demoSelected(IDemoDescriptor demo) {
    // A null selection stores an empty id instead of removing the key. The handler and filter
    // callbacks below follow the same rule.
    String id = "";
    if (demo != null) {
      id = demo.getId();
    }
    settings.put(LAST_SELECTED_DEMO_ID, id);
  }

  @Override
  public void handlerChanged(IDemoHandler handler) {
    String id = "";
    if (handler != null) {
      id = handler.getId();
    }
    settings.put(LAST_SELECTED_HANDLER_ID, id);
  }

  @Override
  public void demoFilterChanged(IDemoFilter filter) {
    String id = "";
    if (filter != null) {
      id = filter.getId();
    }
    settings.put(LAST_SELECTED_FILTER_ID, id);
  }
}
