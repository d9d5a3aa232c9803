package com.pelnelio.studio.internal.api.launcher;

import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for providers whose items are shown in full only when a part in the context is compatible
 * with the package named by getPackageId().
 */
public abstract class AbstractPackageCompatLaunchItemsProvider implements
		ILaunchItemsProvider {

	abstract protected String getPackageId();
	abstract protected List<ILaunchItem> getAllLaunchItems();
	
	@Override
	public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
		List<ILaunchItem> allLaunchItems = getAllLaunchItems();
		if (isCompatibleDevice(context))
			return allLaunchItems;
		
		// With no compatible part, only TOOLS items are kept when all tools are requested; items
		// with a null category never match and are dropped.
		if (context.showAllTools()) {
			// Only show the items in the tools category
			List<ILaunchItem> tools = new ArrayList<ILaunchItem>();
			for (ILaunchItem item : allLaunchItems)
				if (ILaunchItem.ECategory.TOOLS.equals(item.getCategory()))
					tools.add(item);
			return tools;
		}
		
		// No compatible device
		return Collections.emptyList();
	}
	
	/**
	 * Check if the context holds a part compatible with the package given
	 * by the package ID.
	 * @return <tt>true</tt> if a compatible part is present.
	 */
	private boolean isCompatibleDevice(ILaunchContext context) {
		// A package ID the registry does not know counts as incompatible, so only tools or nothing
		// are returned.
		IPackageDescriptor desc = IPackageRegistry.INSTANCE.findDescriptor(getPackageId());
		if (desc == null)
			return false;
		// One compatible part is enough; an empty parts array gives false.
		for (IPartDescriptor part : context.getParts()) {
			if (PartCompatibility.from(desc).isCompatibleWith(part)) {
				return true;
			}
		}
		return false;
	}
}
