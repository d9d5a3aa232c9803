/*
 * Keeps the currently selected product info for the whole process and broadcasts each change to
 * registered listeners. The single instance is created on the first instance() call. Its
 * constructor also forwards each non-null device selection to ProductInfoUIUtils as the current
 * connected device.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

public class ProductInfoManager {
	private static ProductInfoManager instance;

	private ListenerList<IProductInfoListener> listeners = new ListenerList<IProductInfoListener>();
	private ProductInfo currentProductInfo;

	public static ProductInfoManager instance() {
		if (instance == null)
			instance = new ProductInfoManager();
		return instance;
	}

	private ProductInfoManager() {
		DeviceSelectorManager.INSTANCE.addDeviceSelectorListener(new IDeviceSelectorListener(){
			@Override
			public void deviceSelected(IDevice selectedDevice) {
				if (selectedDevice != null)
					ProductInfoUIUtils.setCurrentConnectedDevice(selectedDevice.getDevice());
			}
		});
	}

	public void addListener(IProductInfoListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IProductInfoListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The new value is stored before listeners are notified, so a listener that calls
	 * getCurrentProductInfo sees it; a null value is stored and passed on as well.
	 */
	public void fireSelectedProductInfoChanged(final ProductInfo newProductInfo) {
		currentProductInfo = newProductInfo;
		listeners.fire(new ListenerList.IFire<IProductInfoListener>() {
			@Override
			public void fire(IProductInfoListener listener) {
				listener.selectedProductInfoChanged(newProductInfo);
			}
		});
	}

	/**
	 * Null until the first change is fired.
	 */
	public ProductInfo getCurrentProductInfo() {
		return currentProductInfo;
	}
}
