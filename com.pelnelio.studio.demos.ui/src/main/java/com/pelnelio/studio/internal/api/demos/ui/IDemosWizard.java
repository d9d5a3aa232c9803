/*
 * Contract for a wizard that holds the current demo handler, selected demo and demo filter, each
 * with a getter, a setter and its own listener type, so pages and stored settings can follow
 * changes. Implementations such as BaseNodeDemoWizard store the new value and then pass it to
 * every registered listener of the matching type.
 */
package com.pelnelio.studio.internal.api.demos.ui;

import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;

import org.eclipse.jface.wizard.IWizard;

public interface IDemosWizard extends IWizard {

  public void setDemoHandler(IDemoHandler handler);

  public IDemoHandler getDemoHandler();

  public IDemoDescriptor getSelectedDemo();

  public void setSelectedDemo(IDemoDescriptor demo);

  public IDemoFilter getDemoFilter();

  public void setDemoFilter(IDemoFilter demoFilter);

  /**
   * Each listener interface has one callback that receives the new value.
   */
  public interface IDemoHandlerChangedListener {
    public void handlerChanged(IDemoHandler handler);
  }

  public void addDemoHandlerChangedListener(IDemoHandlerChangedListener listener);

  public void removeDemoHandlerChangedListener(IDemoHandlerChangedListener listener);

  public interface IDemoSelectionChangedListener {
    public void demoSelected(IDemoDescriptor descriptor);
  }

  public void addDemoSelectionChangedListener(IDemoSelectionChangedListener listener);

  public void removeDemoSelectionChangedListener(IDemoSelectionChangedListener listener);

  public interface IDemoFilterChangedListener {
    public void demoFilterChanged(IDemoFilter filter);
  }

  public void addDemoFilterChangedListener(IDemoFilterChangedListener listener);

  public void removeDemoFilterChangedListener(IDemoFilterChangedListener listener);
}
