/*
 * Wizard node that creates a MultiNodeDemoWizard lazily from the handler and demo given through
 * setWizardContext.
 */
package com.pelnelio.studio.internal.demos.ui.wizards;

import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizardNode;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;

public class MultiNodeDemosWizardNode implements IDemosWizardNode {

  IDemoHandler handler;
  IDemoDescriptor demo;

  MultiNodeDemoWizard wizard;

  @Override
  public void setWizardContext(IDemoHandler handler, IDemoDescriptor demo) {
    this.handler = handler;
    this.demo = demo;
  }

  @Override
  public void dispose() {
    // we don't hold any resources
  }

  @Override
  public Point getExtent() {
    // Returning null means this node does not specify a size for its wizard.
    return null;
  }

  @Override
  public IWizard getWizard() {
    // The wizard is created on the first call with the current handler and demo, and the same
    // instance is returned afterwards.
    if (wizard == null) {
      wizard = new MultiNodeDemoWizard(handler, demo);
    }
    return wizard;
  }

  @Override
  public boolean isContentCreated() {
    // once we have a wizard, the content has been created
    if (wizard != null) {
      return true;
    }
    return false;
  }

}
