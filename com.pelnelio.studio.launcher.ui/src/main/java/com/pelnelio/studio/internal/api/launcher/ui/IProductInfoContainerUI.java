/*
 * Lets panels read the selected product's info and label, and register controls for mouse-down
 * handling.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import org.eclipse.swt.widgets.Control;

public interface IProductInfoContainerUI {

    public ProductInfo getProductInfo();

    public void hookMouseDown(Control control);

    public String getProductLabel();
}
