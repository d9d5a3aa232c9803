package com.pelnelio.studio.internal.api.launcher.ui;

import java.util.List;

public interface IInfoPanelFactory {
    public String getID();

    /**
     * The panels take the container so they can hook their controls for mouse-down.
     */
    public List<IProductInfoPanel> getProductInfoPanels(IProductInfoContainerUI productInfoContainerUI);

    /**
     * Hint to expanders that they force their children to be sub-expanders.
     */
    public boolean forceSubExpanders();
}
