/*
 * Base for product info panels: it stores a label, an id and the container, and has the subclass
 * build its composite when createContents runs. load and isLoaded then delegate to that composite,
 * so createContents must be called first; otherwise both hit a null composite.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractProductInfoPanel implements IProductInfoPanel {

    private String label;
    private String id;

    protected IProductInfoContainerUI productInfoContainerUI;
    protected AbstractProductInfoPanelComposite composite;

    public AbstractProductInfoPanel(String label, String id, IProductInfoContainerUI productInfoContainerUI) {
        this.label = label;
        this.id = id;
        this.productInfoContainerUI = productInfoContainerUI;
    }

    protected abstract AbstractProductInfoPanelComposite createComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI);

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Control createContents(Composite parent) {
        // Keeps the created composite so that load and isLoaded can reach it later.
        return composite = createComposite(parent, productInfoContainerUI);
    }

    @Override
    public void load() {
        composite.load();
    }

    @Override
    public boolean isLoaded() {
        return composite.isLoaded();
    }

}
