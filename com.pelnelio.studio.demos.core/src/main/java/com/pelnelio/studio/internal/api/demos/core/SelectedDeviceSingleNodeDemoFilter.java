/*
 * Keeps visible, single-node demos that match the product held by a static tracker shared by all
 * instances. When the tracker has both kits and parts, a demo must match some kit and some part.
 * With a content filter but not both, a match on either is enough. Without a content filter,
 * nothing passes.
 */
package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class filters the demo list down to the single-node demos compatible
 * with the kits and parts of the currently selected product.
 * 
 */
public class SelectedDeviceSingleNodeDemoFilter implements IDemoFilter {

	/**
	 * Returned as both the id and the name.
	 */
	public static final String ID = "selectedDeviceSingleNodeDemoFilter";
	// Static data
	private static SelectedProductTracker selectedProductTracker = new SelectedProductTracker();
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return getId();
	}

	@Override
	public String getLabel() {
		return "Selected product";
	}

	@Override
	public String getDescription() {
		return "View demos for the currently selected product";
	}
	
	@Override
	public IDemoDescriptor[] filter(IDemoDescriptor[] demos) {
		List<IDemoDescriptor> filteredDemos = new ArrayList<IDemoDescriptor>();
		
		if (selectedProductTracker.hasContentFilter() && selectedProductTracker.hasKitsAndParts()) {
			for (IDemoDescriptor demo : demos) {
				if (!demo.isHidden() && !DemoUtils.isMultiNodeDemo(demo) && compatibleWithAnyKit(demo) && compatibleWithAnyPart(demo)) {
					filteredDemos.add(demo);
				}
			}
		} else if (selectedProductTracker.hasContentFilter() && !selectedProductTracker.hasKitsAndParts()){
			for (IDemoDescriptor demo : demos) {
				if (!demo.isHidden() && (compatibleWithAnyKit(demo) || compatibleWithAnyPart(demo))
						&& !DemoUtils.isMultiNodeDemo(demo)) {
					filteredDemos.add(demo);
				}
			}
		}
		
		// The result is empty, never null, when no demo passes.
		return filteredDemos.toArray(new IDemoDescriptor[filteredDemos.size()]);
	}
	
	/**
	 * Returns false when the tracker has no parts, otherwise true as soon as any part is
	 * compatible.
	 */
	private boolean compatibleWithAnyPart(IDemoDescriptor demo) {
		if (selectedProductTracker.getParts() == null) {
			return false;
		}
		
		for (IPartDescriptor part : selectedProductTracker.getParts()) {
			if (PartCompatibility.from(demo).isCompatibleWith(part)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same as the part check, applied to the tracker's kits.
	 */
	private boolean compatibleWithAnyKit(IDemoDescriptor demo) {
		if(selectedProductTracker.getKits() == null) {
			return false;
		}
		
		for (IKitDescriptor kit : selectedProductTracker.getKits()) {
			if (KitCompatibility.from(demo).isCompatibleWith(kit)) {
				return true;
			}
		}
		return false;
	}
}
