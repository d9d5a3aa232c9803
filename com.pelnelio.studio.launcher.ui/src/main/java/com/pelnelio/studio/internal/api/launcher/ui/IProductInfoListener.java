/*
 * Callback that receives the new ProductInfo when the selected product changes.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

public interface IProductInfoListener {

    void selectedProductInfoChanged(ProductInfo productInfo);

}
