/*
 * Shows a fixed table of microcontroller properties for one part and, once loaded, adds buttons
 * that open a web cart to buy the part or request a sample of it. The constructor builds the table
 * and its row provider. load() then fetches the part's items, fills the table from the first item
 * and builds the action buttons under the table. A buy or sample click keeps only the items that
 * allow that action, asks the user to pick one when more than one remains, and opens the formatted
 * cart address with the system program.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ListDialog;

public class MCUComposite extends AbstractProductInfoPanelComposite {
	private static final String YES = "YES"; //$NON-NLS-1$
	private static final String NO = "NO"; //$NON-NLS-1$

	/**
	 * The pattern's first argument takes the part number and the second takes 0 for a purchase or
	 * 1 for a sample; the button actions fill it with MessageFormat.
	 */
	private static final String BUY_SAMPLE_URL_FMT = "http://www.supplier-direct.com/pelnelio/Cart.aspx?supplierUVID=63410000&partnumber={0}&quantity=1&issample={1}"; //$NON-NLS-1$

	private ProductInfoUIUtils.IInfoTable infoTable;
	private IPartDescriptor part;

	public MCUComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI, IPartDescriptor partDescriptor) {
		super(parent, productInfoContainerUI);
		
		this.part = partDescriptor;

		// Setup UI
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(this);

		// Each row pairs a fixed label with a value read from the item; RAM, ADC and DAC go
		// through helpers that show "-" for wrapped items instead of real values.
		infoTable = ProductInfoUIUtils.createInfoTable(this, new ProductInfoUIUtils.InfoTableContentProvider() {
			@Override
			public List<Pair<String, String>> getRows(Object element) {
				IMCUItem item = (IMCUItem) element;
				List<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
				rows.add(new Pair<String, String>("Core", item.getMcuCore())); //$NON-NLS-1$
				rows.add(new Pair<String, String>("Flash", item.getFlashBytes())); //$NON-NLS-1$
				rows.add(new Pair<String, String>("MHz", item.getMHz())); //$NON-NLS-1$
				rows.add(new Pair<String, String>("RAM", getRam(item))); //$NON-NLS-1$
				rows.add(new Pair<String, String>("Digital I/O", item.getDigitalPort())); //$NON-NLS-1$
				rows.add(new Pair<String, String>("ADC", getADC(item))); //$NON-NLS-1$
				rows.add(new Pair<String, String>("DAC", getDAC(item))); //$NON-NLS-1$
				return rows;
			}
		});
		// Lets the container also react to mouse presses on the table area, not only on this
		// composite.
		productInfoContainerUI.hookMouseDown(infoTable.getComposite());
	}

	/**
	 * Without a part nothing is loaded. Otherwise the table shows only the first item, while the
	 * buttons take all items into account; super.load() runs last, after the widgets exist.
	 */
	@Override
	public void load() {
		if (part == null)
			return;
		
		final List<IMCUItem> items = ProductInfoUIUtils.getItemsForPart(part);
		IMCUItem item = items.get(0);

		ProductInfoUIUtils.loadInfoTable(infoTable, item);

		createProductActionButtons(items, infoTable.getComposite());

		super.load();
	}

	/**
	 * The column count is worked out before any button is made: one for buy, one for sample, and
	 * one when the container's product has a kit. The composite spans two columns of the table's
	 * grid and is indented 5 pixels from the top.
	 */
	private void createProductActionButtons(final List<IMCUItem> items, Composite parent) {
		int buttons = 0;
		if (canBuy(items))
			buttons++;

		if (canSample(items))
			buttons++;

		IKitDescriptor kit = productInfoContainerUI.getProductInfo().getKit();
		if (kit != null)
			buttons++;

		Composite c = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().span(2, 1).indent(0, 5).applyTo(c);
		GridLayoutFactory.swtDefaults().numColumns(buttons).spacing(10, 0).applyTo(c);

		if (canBuy(items))
			ProductInfoUIUtils.createButton(c, "Buy", new Runnable() { //$NON-NLS-1$
						@Override
						public void run() {
							// The part number is worked out at click time; a null result, when the
							// dialog gives no selection, launches nothing.
							String partName = getPartNameForBuy(items);
							if (partName != null) {
								// The integer 0 is formatted into the second argument, marking a
								// purchase rather than a sample.
								String url = MessageFormat.format(BUY_SAMPLE_URL_FMT, partName, 0);
								Program.launch(url);
							}
						}
					});

		if (canSample(items))
			ProductInfoUIUtils.createButton(c, Messages.getString("MCUComposite.buttonSample"), new Runnable() { //$NON-NLS-1$
						@Override
						public void run() {
							String partName = getPartNameForSample(items);
							if (partName != null) {
								String url = MessageFormat.format(BUY_SAMPLE_URL_FMT, partName, 1);
								Program.launch(url);
							}
						}
					});
	}

	/**
	 * Only reachable when canSample found a match, so the filtered list has at least one entry;
	 * with exactly one entry, it is used without asking.
	 */
	private String getPartNameForSample(List<IMCUItem> items) {
		List<IMCUItem> list = new ArrayList<IMCUItem>();
		for (IMCUItem item : items) {
			if(item.canSample())
				list.add(item);
		}

		if (list.size() > 1)
			return askForItem(list);

		return list.get(0).getPartNumber();
	}

	/**
	 * Same filtering as the sample case, but keyed on canBuy; reachable only when canBuy returned
	 * true.
	 */
	private String getPartNameForBuy(List<IMCUItem> items) {
		List<IMCUItem> list = new ArrayList<IMCUItem>();
		for (IMCUItem item : items) {
			if(item.canBuy())
				list.add(item);
		}

		if (list.size() > 1)
			return askForItem(list);

		return list.get(0).getPartNumber();
	}

	/**
	 * Opens a blocking list of the candidates' part numbers, with the first one preselected and no
	 * cancel button. Returns the chosen part number, or null when the dialog yields no result or
	 * an empty one.
	 */
	private String askForItem(List<IMCUItem> list) {
		ListDialog dialog = new ListDialog(getShell());
		dialog.setTitle(Messages.getString("MCUComposite.dialogTitleSelectPart")); //$NON-NLS-1$
		dialog.setContentProvider(new ArrayContentProvider());
		dialog.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IMCUItem) element).getPartNumber();
			}
		});
		dialog.setHeightInChars(5);
		dialog.setWidthInChars(30);
		dialog.setInput(list);
		dialog.setInitialElementSelections(Collections.singletonList(list.get(0)));
		dialog.setBlockOnOpen(true);
		dialog.setAddCancelButton(false);
		dialog.setHelpAvailable(false);
		dialog.open();

		Object[] result = dialog.getResult();
		if (result == null || result.length == 0)
			return null;

		IMCUItem item = (IMCUItem) result[0];
		return item.getPartNumber();
	}

	/**
	 * Returns true at the first item that allows sampling; this decides both the button count and
	 * whether the button is created.
	 */
	private boolean canSample(List<IMCUItem> items) {
		for (IMCUItem item : items) {
			if (item.canSample())
				return true;
		}
		return false;
	}

	private boolean canBuy(List<IMCUItem> items) {
		for (IMCUItem item : items) {
			if (item.canBuy())
				return true;
		}
		return false;
	}

	/**
	 * Wrapped items show "-"; otherwise the value is YES when either ADC value is non-null, and NO
	 * when both are null.
	 */
	private String getADC(IMCUItem item) {
		if (item instanceof ProductInfoUIUtils.MCUItemWrapper)
			return "-"; //$NON-NLS-1$

		return item.getAdc1() != null || item.getAdc2() != null ? YES : NO;
	}

	private String getDAC(IMCUItem item) {
		if (item instanceof ProductInfoUIUtils.MCUItemWrapper)
			return "-"; //$NON-NLS-1$

		return item.getDac() != null ? YES : NO;
	}

	private String getRam(IMCUItem item) {
		if (item instanceof ProductInfoUIUtils.MCUItemWrapper)
			return "-"; //$NON-NLS-1$

		// The value from getRamBytes is joined as it is, so 64 becomes "64 kB" with no unit
		// conversion.
		return item.getRamBytes() + " kB"; //$NON-NLS-1$
	}

}
