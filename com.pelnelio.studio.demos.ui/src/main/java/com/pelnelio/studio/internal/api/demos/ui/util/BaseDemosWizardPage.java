/*
 * Base page for demos wizard pages; getDemosWizard casts the owning wizard, so the page must be
 * added to an IDemosWizard.
 */
package com.pelnelio.studio.internal.api.demos.ui.util;

import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;

import org.eclipse.jface.wizard.WizardPage;

public abstract class BaseDemosWizardPage extends WizardPage {

  protected BaseDemosWizardPage(String pageName) {
    super(pageName);
  }

  protected IDemosWizard getDemosWizard() {
    return ((IDemosWizard) getWizard());
  }
}
