package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoListener;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoManager;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;

/**
 * Tracks the selected product info so demos can be filtered.
 */
public class SelectedProductTracker implements IDeviceSelectorListener, IProductInfoListener {

	private IKitDescriptor[] kits	= null;
	private IPartDescriptor[] parts	= null;
	
	private boolean hasContentFilter = false;
	
	public SelectedProductTracker() {

		// Listeners are registered before the current state is read, so a selection change during
		// construction still reaches this tracker.
		ProductInfoManager.instance().addListener(this);
		DeviceSelectorManager.INSTANCE.addDeviceSelectorListener(this);

		ILaunchContext context = ProductInfoUIUtils.getCurrentLaunchContext();
		IDeviceMemento demoDevice = DeviceSelectorManager.INSTANCE.getSelectedDevice();

		// A launch context takes precedence over the device selector; with neither, kits and parts
		// stay null and no filter is set.
		if(context != null) {
			this.kits = context.getKits();
			this.parts = context.getParts();
		} else if(demoDevice != null) {
			this.kits = KitUtils.getKitsFromDeviceSelector(demoDevice);
			this.parts = KitUtils.getPartsFromDeviceSelector(demoDevice);
		} else {
			// do nothing if there isn't context
			return;
		}

		// update the content with the new data
		updateHasContentFilter();
	}
	
	/**
	 * Returns true if kits and parts are selected/or known.
	 * @return true or false
	 */
	public boolean hasKitsAndParts() {
		// Both kits and parts must be non-empty here, while hasContentFilter needs only one of
		// them.
		if (this.kits != null && this.kits.length > 0 && this.parts != null && this.parts.length > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the kits associated to the selected product info.
	 * @return The kits.
	 */
	public IKitDescriptor [] getKits()
	{
		return kits;
	}
	
	/**
	 * Get the parts associated to the selected product info.
	 * @return The parts.
	 */
	public IPartDescriptor [] getParts()
	{
		return parts;
	}

	/**
	 * Returns true if the selected product info is requesting demos to be filtered by compatibility.
	 * @return True or false.
	 */
	public boolean hasContentFilter()
	{
		return hasContentFilter;
	}

	@Override
	public void selectedProductInfoChanged(ProductInfo newProductInfo) {


		// When the connected device adapts to IDevice, kits and parts keep their previous values;
		// deviceSelected will replace them once the device is reported.
		if( newProductInfo.getConnectedDevice() != null )
		{
	        IDevice contextInfo = newProductInfo.getConnectedDevice().getAdapter(IDevice.class);
	        if (contextInfo != null) {
	        	// wait for deviceSelected callback, which will mean there is a device available
	        	return;
	        }
		}

		setContent(newProductInfo);
    }

    @Override
    public void deviceSelected(IDevice selectedDevice) {
		// A null device leaves the previous kits, parts and filter unchanged.
		if( selectedDevice == null ) {
			return;
		}

        IDeviceMemento demoDevice = selectedDevice.getMemento();

		// update the content and kit info with the new data
		this.kits = KitUtils.getKitsFromDeviceSelector(demoDevice);
		this.parts = KitUtils.getPartsFromDeviceSelector(demoDevice);

		updateHasContentFilter();

    }

    // internals

    protected void setContent(ProductInfo newProductInfo) {
		// Both arrays are replaced before the filter is recomputed, so the filter reflects the new
		// kit and the new part together. A null kit or part clears its array rather than keeping
		// the old one.
		setKitContent(newProductInfo);
		setPartContent(newProductInfo);

		updateHasContentFilter();
	}
	
	private void setKitContent(ProductInfo newProductInfo) {
		IKitDescriptor kit = newProductInfo.getKit();
		if( kit != null ) {
			kits = new IKitDescriptor[1];
			kits[0] = kit;
			hasContentFilter = true;
		} else {
			kits = null;
		}
	}
	
	private void setPartContent(ProductInfo newProductInfo) {
		IPartDescriptor part = newProductInfo.getPart();
		if( part != null ) 
		{
			parts = new IPartDescriptor[1];
			parts[0] = part;
			hasContentFilter = true;
		} else {
			parts = null;
		}
	}
	
	/**
	 * An empty array counts the same as null. For example, kits of length 0 with one part still
	 * turns the filter on.
	 */
	private void updateHasContentFilter() {
		if( kits != null && kits.length > 0 ) {
			hasContentFilter = true;
		} else if( parts != null && parts.length > 0 ) {
			hasContentFilter = true;
		}
		else {
			hasContentFilter = false;
		}
	}

		
}
