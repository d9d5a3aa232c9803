/*
 * Labels the part/kit tree and marks each kit against the parts currently checked in the shared
 * CheckGreyTreeHelper. A kit with unchecked allowed parts gets their labels appended to its text,
 * and a kit with none of its allowed parts checked is drawn in the italic dialog font. Other
 * elements fall through to the base provider. Because labels depend on the checked set, the owner
 * must refresh kit rows whenever part checks change.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.installer.ui.BasePartKitLabelProvider;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

public class PartKitLabelProvider extends BasePartKitLabelProvider {

	private CheckGreyTreeHelper<?> partCheckHelper;

	private IPartManager partMgr;

	public PartKitLabelProvider(CheckGreyTreeHelper<?> checkHelper, IPartManager partMgr) {
		this.partCheckHelper = checkHelper;
		this.partMgr = partMgr;
	}
	
	/**
	 * True as soon as one allowed part resolved by the registry is checked; ids it cannot find are
	 * ignored, so a kit with no resolvable parts is never enableable.
	 */
	protected boolean isKitEnableable(IKitDescriptor kit) {
		boolean anyPartsSelected = false;
		for (String partId: kit.getAllowedPartIds()) {
			IPartDescriptor part = partMgr.findDescriptor(partId);
			if (part != null && partCheckHelper.getCheckedElements().contains(part)) {
				anyPartsSelected = true;
				break;
			}
		}
		return anyPartsSelected;
	}
	
	/**
	 * Example: allowed parts A, B and C with only A checked gives "needs B, C"; it returns null
	 * when every resolvable allowed part is checked.
	 */
	protected String checkKitEnableable(IKitDescriptor kit) {
		StringBuilder sb = new StringBuilder();
		for (String partId: kit.getAllowedPartIds()) {
			IPartDescriptor part = partMgr.findDescriptor(partId);
			if (part != null && !partCheckHelper.getCheckedElements().contains(part)) {
				if (sb.length() == 0)
					sb.append("needs ");
				else
					sb.append(", ");
				sb.append(part.getLabel());
			}
		}
		if (sb.length() == 0)
			return null;
		else
			return sb.toString();
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof IKitDescriptor) {
			IKitDescriptor kit = (IKitDescriptor) element;
			String error = checkKitEnableable(kit);
			// For example, the text becomes "Kit label (needs B, C)".
			if (error != null)
				return super.getText(element) + " (" + error + ")"; 
		}
		return super.getText(element);
	}
	
	@Override
	public Font getFont(Object element) {
		if (element instanceof IKitDescriptor) {
			IKitDescriptor kit = (IKitDescriptor) element;
			if (!isKitEnableable(kit))
				return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
		}

		return super.getFont(element);
	}
}
