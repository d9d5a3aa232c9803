package com.pelnelio.studio.internal.api.demos.ui;

import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;

import org.eclipse.swt.widgets.Composite;

/**
 * A demo handler UI provider
 */
public interface IDemoHandlerUI extends IDemoHandler {
  /**
   * Get any additional options UI needed for the demos wizard
   */
  public Composite getOptionsComposite(Composite parent);
}
