/*
 * Builds three read-only combos, each backed by a list of descriptors at matching indexes. The
 * combos are filled from the kit, part and SDK managers. The part list depends on the selected kit
 * and is rebuilt whenever the kit changes. Every selection event calls update, which copies the
 * three selected ids into the wizard's NewProjectDescriptor and sets page completion from the two
 * required flags.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.NewProjectDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the new-project wizard: the kit (the kit "None" for work without one), the part
 * (those the kit accepts) and the SDK of the project. It starts on the kit and part chosen by default.
 */
public class KitPartAndSDKPage extends WizardPage {

	private final boolean partRequired;

	private final boolean sdkRequired;

	private Combo kitCombo;

	private Combo partCombo;

	private Combo sdkCombo;

	/**
	 * Entry i matches combo item i. Unlike parts and sdks, kits has no null "(none)" entry, so a
	 * kit is selected whenever any exist.
	 */
	private final List<IDescriptor> kits = new ArrayList<IDescriptor>();

	/**
	 * Entry 0 is always null and shows as "(none)"; the kit's allowed parts follow it.
	 */
	private final List<IDescriptor> parts = new ArrayList<IDescriptor>();

	private final List<IDescriptor> sdks = new ArrayList<IDescriptor>();

	/**
	 * @param partRequired
	 *            true if the page is complete only with a part chosen
	 * @param sdkRequired
	 *            true if the page is complete only with an SDK chosen
	 */
	public KitPartAndSDKPage(String title, String description, boolean partRequired, boolean sdkRequired) {
		super(KitPartAndSDKPage.class.getName());
		setTitle(title);
		setDescription(description);
		this.partRequired = partRequired;
		this.sdkRequired = sdkRequired;
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(c);
		kitCombo = createCombo(c, "Kit:"); //$NON-NLS-1$
		partCombo = createCombo(c, "Part:"); //$NON-NLS-1$
		sdkCombo = createCombo(c, "SDK:"); //$NON-NLS-1$

		kits.addAll(Arrays.asList(Kit.manager().getAllDescriptors()));
		// Selects the kit manager's first default selection, or the first kit when there is none
		// or it is not found.
		fill(kitCombo, kits, first(Kit.manager().getDefaultSelection()));
		// The leading null makes index 0 "(none)", which is also where fill lands because no SDK
		// selection is passed.
		sdks.add(null);
		sdks.addAll(Arrays.asList(SDK.manager().getAllDescriptors()));
		fill(sdkCombo, sdks, null);
		// Must come after the kit combo is filled, because fillParts reads the selected kit to
		// decide which parts to list.
		fillParts(first(Part.manager().getDefaultSelection()));

		kitCombo.addListener(SWT.Selection, e -> {
			// The current part is passed as the selection, so it stays selected if the new kit
			// also allows it; otherwise the combo falls back to "(none)".
			fillParts(selected(partCombo, parts));
			update();
		});
		partCombo.addListener(SWT.Selection, e -> update());
		sdkCombo.addListener(SWT.Selection, e -> update());
		setControl(c);
		update();
	}

	private static Combo createCombo(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);
		return combo;
	}

	private static IDescriptor first(IDescriptor[] descs) {
		return descs.length > 0 ? descs[0] : null;
	}

	private void fillParts(IDescriptor selection) {
		parts.clear();
		parts.add(null);
		IKitDescriptor kit = (IKitDescriptor) selected(kitCombo, kits);
		// Null entries returned by the manager are dropped, so the only null in parts is the
		// leading "(none)".
		for (IPartDescriptor part : Part.manager().findAllDescriptorsFor(kit.getAllowedPartIds())) {
			if (part != null) {
				parts.add(part);
			}
		}
		fill(partCombo, parts, selection);
	}

	/**
	 * Selects the last descriptor whose id equals the selection's id, or index 0 when nothing
	 * matches. For example, a part with id "p2" at list index 2 selects item 2, while an unknown
	 * id selects "(none)" for parts and the first kit for kits.
	 */
	private static void fill(Combo combo, List<IDescriptor> descs, IDescriptor selection) {
		combo.removeAll();
		int index = 0;
		for (int i = 0; i < descs.size(); i++) {
			IDescriptor desc = descs.get(i);
			combo.add(desc == null ? "(none)" : desc.getLabel()); //$NON-NLS-1$
			if (desc != null && selection != null && desc.getId().equals(selection.getId())) {
				index = i;
			}
		}
		combo.select(index);
	}

	/**
	 * An index of -1 (nothing selected) gives null rather than reading the list.
	 */
	private static IDescriptor selected(Combo combo, List<IDescriptor> descs) {
		int index = combo.getSelectionIndex();
		return index >= 0 ? descs.get(index) : null;
	}

	private static String idOf(IDescriptor desc) {
		return desc == null ? null : desc.getId();
	}

	private void update() {
		NewProjectDescriptor desc = (NewProjectDescriptor) ((IProjectWizard) getWizard()).getWriteableProjectDescriptor();
		desc.setKitId(idOf(selected(kitCombo, kits)));
		desc.setPartId(idOf(selected(partCombo, parts)));
		desc.setSdkId(idOf(selected(sdkCombo, sdks)));
		// For example, with partRequired true and "(none)" chosen the part id is null and the page
		// is incomplete, whatever the SDK.
		setPageComplete((!partRequired || desc.getPartId() != null) && (!sdkRequired || desc.getSdkId() != null));
	}
}
