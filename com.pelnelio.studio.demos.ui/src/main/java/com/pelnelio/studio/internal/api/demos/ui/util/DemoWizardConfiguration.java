/*
 * Holds a demo, handler and filter together, used to start the wizard with a given state or to
 * capture its current one; each value may be null.
 */
package com.pelnelio.studio.internal.api.demos.ui.util;

import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;

public class DemoWizardConfiguration {

  /**
   * Package-private, so classes in this package can read these fields without the getters.
   */
  IDemoDescriptor demo;
  IDemoHandler handler;
  IDemoFilter filter;

  /**
   * @param demo
   * @param handler
   * @param filter
   */
  public DemoWizardConfiguration(IDemoDescriptor demo, IDemoHandler handler, IDemoFilter filter){
    this.demo = demo;
    this.handler = handler;
    this.filter = filter;
  }

  public IDemoDescriptor getDemo() {
    return demo;
  }

  public IDemoHandler getHandler() {
    return handler;
  }

  public IDemoFilter getFilter() {
    return filter;
  }

}
