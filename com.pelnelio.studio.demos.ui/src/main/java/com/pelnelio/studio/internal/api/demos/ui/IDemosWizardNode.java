package com.pelnelio.studio.internal.api.demos.ui;

import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;

import org.eclipse.jface.wizard.IWizardNode;

/**
 * A wizard node whose wizard is set up from a demo handler and the demo chosen for it.
 */
public interface IDemosWizardNode extends IWizardNode {

  /**
   * Set the demo handler and the selected demo
   *
   * @param handler
   * @param demo
   */
  public void setWizardContext(IDemoHandler handler, IDemoDescriptor demo);
}
