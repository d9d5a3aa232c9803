/*
 * Maps product info to a panel factory; InfoPanelProvidersManager skips any provider that returns
 * null.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

public interface IInfoPanelFactoryProvider {

    public IInfoPanelFactory getInfoPanelFactory(ProductInfo productInfo);

}
