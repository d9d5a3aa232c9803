/*
 * SWT composite base for panel contents. Its constructor applies default grid fill data and
 * registers itself with the container's mouse-down hook. load here only sets the loaded flag, so
 * subclasses fill their widgets and then call super.load.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractProductInfoPanelComposite extends Composite {

    protected IProductInfoContainerUI productInfoContainerUI;
    /**
     * Stays false until load runs; nothing here resets it.
     */
    private boolean loaded;

    public AbstractProductInfoPanelComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI) {
        super(parent, SWT.NONE);
        this.productInfoContainerUI = productInfoContainerUI;
        GridDataFactory.fillDefaults().applyTo(this);
        productInfoContainerUI.hookMouseDown(this);
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

}
