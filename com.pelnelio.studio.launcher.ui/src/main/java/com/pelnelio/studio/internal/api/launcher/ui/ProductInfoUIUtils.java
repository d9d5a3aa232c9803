/*
 * Provides shared building blocks for the launcher view. It holds fonts and a canvas background
 * painter, both created once when the class loads, and builds SWT widgets: hover-highlighted
 * icon-and-link rows, push buttons, a product name section and a two-column key/value table.
 * createInfoTable stores its content provider as the composite's data, and loadInfoTable later
 * reads it back to add the rows, so the table must be created first. It also keeps a recently-used
 * product list and selected connected device ids in preferences, and it parses those stored
 * strings back into kit and part descriptors.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.ember.workbench.util.LangUtilities;
import com.pelnelio.foundation.device.DeviceIdentifierContainer;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ProductInfoUtils;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.utils.ProductUIUtils;
import com.pelnelio.studio.internal.launcher.product.data.MCUItem;
import com.pelnelio.studio.internal.launcher.ui.Activator;
import com.pelnelio.studio.internal.launcher.ui.LauncherView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;

public abstract class ProductInfoUIUtils extends ProductUIUtils {
		
	// Fonts are registered in the Activator's resource cache
	//
	private static Font linkFont = createFont("linkFont", JFaceResources.getDialogFont(), 10, SWT.NONE);
	private static Font headerFont = createFont("headerFont", JFaceResources.getDialogFont(), 16, SWT.NONE);
	private static Font textFont = createFont("textFont", JFaceResources.getDialogFont(), 9, SWT.NONE);
	private static Font bannerFont = createFont("bannerFont", JFaceResources.getBannerFont(), 10, SWT.NONE);
	private static Font subtitleFont = createFont("subTitleFont", JFaceResources.getDialogFont(), 12, SWT.BOLD);
	private static Font searchFont = createFont("searchFont", JFaceResources.getDialogFont(), 12, SWT.NONE);

	
	// Create a reusable background painter for Canvas objects.
	//
	private static PaintListener paintListener = createCanvasBackgroundPainter();
	
	/**
	 * Resizes the base font to the given size and style and registers the result in the
	 * Activator's cache under name; it is called only from the static field initializers above, so
	 * each name is registered once.
	 */
	private static Font createFont(String name, Font font, int size, int style) {

		Font result = FontUtils.createResizedFont(font, size, style);
		Activator.getDefault().putInResourceCache(name, result);
		return result;
	}
	
	public static Font getLinkFont() {
		return linkFont;
	}
	
	public static Font getHeaderFont() {
		return headerFont;
	}
	
	public static Font getTextFont() {
		return textFont;
	}

	public static Font getBannerFont() {
		return bannerFont;
		
	}
	
	public static Font getSubtitleFont() {
	    return subtitleFont;
	}
	
	public static Font getSearchFont() {
	    return searchFont;
	}

	/**
	 * One listener instance is shared by every canvas that uses it; it keeps no state and takes
	 * the canvas from the event, so sharing is harmless.
	 */
	public static PaintListener getCanvasBackgroundPainter() {
		
		return paintListener;
	}

	private static PaintListener createCanvasBackgroundPainter() {

		return new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {

				// The cast means this painter may only be added to Canvas controls; any other
				// widget throws ClassCastException here.
				Canvas pane = (Canvas) e.getSource();
				
				// Get the area we're going to be drawing in.
				//
				Rectangle r = pane.getClientArea();
				
				// Let the pane do the filling. If we draw over this with another pane
				// (which might have a background image) then it will work out right.
				//
				pane.drawBackground(e.gc, r.x, r.y, r.width, r.height);
			}
		};
	}
	
	/**
	 * Builds a two-column canvas with an icon and a text label that both run action on mouse down.
	 * Hovering the label sets the canvas data to TRUE, which the drawBackground override reads to
	 * paint a rounded highlight; leaving the label clears it. When outline is set, a faint rounded
	 * border is drawn in the foreground colour.
	 */
	public static Control createIconAndLinkRow(
			Composite parent, String imagePath, 
			String linkText, Color foreground,
			final boolean outline, String tooltip, final Runnable action) {
		
		final Color highlightColor = ColorConstants.launcherIconBackground;
		
		// Do our own custom paint to get rounded borders around the canvas.
		//
		final Canvas c = new Canvas(parent, 8) {

			@Override
			public void drawBackground(GC gc, int x, int y, int width, int height) {
				
				// The normal background is filled first so that the border and the highlight are
				// drawn on top of it.
				super.drawBackground(gc, x, y, width, height);
				gc.setAdvanced(true);
				if (outline) {
					// An alpha of 0x5C (92 of 255) keeps the outline faint; it is reset to 255
					// afterwards so later drawing with this GC is opaque.
					gc.setAlpha(0x5C);
					gc.setLineWidth(1);
					gc.setForeground(foreground);
					
					// Width and height are reduced by one so the 1-pixel line stays inside the
					// client area; 16 is the arc size of the corners.
					gc.drawRoundRectangle(x, y, width - 1, height - 1, 16, 16);
					gc.setAlpha(255);
				}
				// The data is TRUE only while hovered and null after mouseExit, so
				// Boolean.TRUE.equals also covers the null case.
				if (Boolean.TRUE.equals(getData())) {
					gc.setBackground(highlightColor);
					// The fill is inset by one pixel on each side so it stays inside the outline.
					gc.fillRoundRectangle(x + 1, y + 1, width - 2, height - 2, 16, 16);
				}
			}
		};

		// The row grabs the spare width but never becomes smaller than 210 by 26 pixels.
		GridDataFactory.swtDefaults().grab(true, false).minSize(210,26).applyTo(c);
		GridLayoutFactory.swtDefaults().numColumns(2).extendedMargins(5, 5, 0, 0).spacing(10, 5).applyTo(c);
		// The shared painter calls pane.drawBackground, which dispatches to the override above;
		// without it neither the outline nor the highlight would appear.
		c.addPaintListener(getCanvasBackgroundPainter());
		c.setToolTipText(tooltip);
		
		// System cursors belong to the display, so this one is not disposed when the row is.
		Cursor handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

        final Label icon = new Label(c, SWT.NONE);
		icon.setImage(Activator.getDefault().getPluginImage(imagePath));
		
		// One listener serves both the icon and the label; mouseDown fires for any mouse button,
		// not only the left one.
		MouseAdapter listener = new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				action.run();
			}
		};
		icon.addMouseListener(listener);
		icon.setCursor(handCursor);
		icon.setToolTipText(tooltip);
		
		final Label link = new Label(c, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(link);
		link.setText(linkText);
		link.setForeground(foreground);
		link.addMouseListener(listener);
		link.setCursor(handCursor);
		link.setFont(getLinkFont());
		link.setToolTipText(tooltip);
		
		// Hover is tracked on the label only, so moving over the icon alone does not highlight the
		// row.
		link.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseEnter(MouseEvent e) {
				// Setting the data and then redrawing makes drawBackground paint the highlight
				// behind the labels, whose backgrounds are set to the same colour so they blend
				// in.
				c.setData(true);
				// Highlight the row while hovered.
				//
				link.setBackground(highlightColor);
				icon.setBackground(highlightColor);
				c.redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				c.setData(null);
				// A null background returns the labels to their default background.
				link.setBackground(null);
				icon.setBackground(null);
				c.redraw();
			}
		});

		return c;
	}
	
	// convenience method, used to create links. 
	public static Control createDocumentLink(Composite parent, String text, String tooltip, Runnable action) {
		
		// A fixed document icon, the expander foreground colour and an outline give every document
		// link the same look.
		return ProductInfoUIUtils.createIconAndLinkRow(parent, "icons/icon_doc_gray_pdf.png", text, ColorConstants.launcherExpanderForeground, true, tooltip, action);
	}
	
	public interface IInfoTable { Composite getComposite(); }
	public interface InfoTableContentProvider { List<Pair<String, String>> getRows(Object elem);	}
	
	/**
	 * The returned table is empty: rows are added only by loadInfoTable, which finds the content
	 * provider through the composite's data.
	 */
	public static IInfoTable createInfoTable(Composite parent, final InfoTableContentProvider contentProvider) {
		
		Composite c = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 0).applyTo(c);

		// This data value is the only link loadInfoTable uses; if it is replaced with something
		// else, loading silently does nothing.
		c.setData(contentProvider);
		
		
		return new IInfoTable() {
			@Override
			public Composite getComposite() {
				return c;
			}
		};
	}
	
	public static void loadInfoTable(IInfoTable infoTable, Object element) {
		
		Object data = infoTable.getComposite().getData();
		// When the data is not a content provider, the method returns without adding anything.
		if (!(data instanceof InfoTableContentProvider))
			return;
		
		InfoTableContentProvider contentProvider = (InfoTableContentProvider) data;
		
		List<Pair<String, String>> rows = contentProvider.getRows(element);
		// Each row adds two labels, a key and a value, which fill the two grid columns in turn.
		// Labels are added to whatever the composite already holds.
		for (Pair<String, String> row : rows) {
			Label label;
			// A row with a null value is skipped completely, key included, so keys and values stay
			// paired in their columns.
			if (row.second == null)
				continue;
			
			label = new Label(infoTable.getComposite(), SWT.NONE);
			label.setForeground(ColorConstants.launcherProductInfoLabel);
			label.setText(row.first);
			label.setFont(textFont);
			// Fixes the key column at 100 px wide. A height of SWT.DEFAULT keeps the default height.
			GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(label);
			
			label = new Label(infoTable.getComposite(), SWT.NONE);
			label.setForeground(ColorConstants.black);
			label.setText(row.second);
			label.setFont(textFont);
			GridDataFactory.swtDefaults().applyTo(label);
		}				
	}
	

	public static Control createButton(Composite parent, String text, final Runnable action) {
		
		Button button = new Button(parent, SWT.PUSH | SWT.FLAT);
		// The hint fixes the preferred size at 65 by 26 pixels.
		GridDataFactory.swtDefaults().hint(65,26).applyTo(button);
		
		button.setText(text);
		button.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		// The text is set to white on Windows only; other hosts keep the default button
		// foreground.
		if (HostUtils.isWindows()) {
			button.setForeground(ColorConstants.white);
		}
		button.setFont(getTextFont());

		// With a null action the button is created with no selection listener, so clicking it does
		// nothing.
		if (action != null) {
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					action.run();
				}
			});
		}

		return button;
	}
	
	// build from product info
	public static String getProductLabel(ProductInfo productInfo) {
		// The label is taken from the first source present, in this order: the connected device,
		// then the kit, then the part. With no product info, or none of the three, the result is
		// "".
		if (productInfo != null) {
			IConnectedDevice connectedDevice = productInfo.getConnectedDevice();
			if (connectedDevice != null) {
				// Clean up the string
				Pattern p = Pattern.compile("(.+?)\\(.+");
				String label = connectedDevice.getLabel();
				Matcher m = p.matcher(label);
				// The lazy group stops at the first "(" and needs at least one character after it.
				// For example, "Board X (ID 12)" gives "Board X", while "Board (" does not match
				// and is returned unchanged.
				if (m.matches()) {
					return m.group(1).trim();
				} else {
					return label;
				}
			}
			
			IKitDescriptor kit = productInfo.getKit();
			if (kit != null)
				return kit.getLabel();
			IPartDescriptor part = productInfo.getPart();
			if (part != null)
				return part.getLabel();
		}
		return "";
	}
	
	
	// Most recently used item support
	
	public static void storeItems(List<ProductInfo> items) {
		// Only kit and part are kept from each item, and the connected device is dropped; the
		// LinkedHashSet keeps the order in which pairs are first seen.
		Set<Pair<IKitDescriptor, IPartDescriptor>> itemPairs = new LinkedHashSet<Pair<IKitDescriptor, IPartDescriptor>>();
		for (ProductInfo item : items) {
			itemPairs.add(new Pair<IKitDescriptor, IPartDescriptor>(item.getKit(), item.getPart()));
		}
		storeItems(itemPairs);
	}
	
	public static List<ProductInfo> loadItems() {
		Set<ProductInfo> items = new LinkedHashSet<ProductInfo>();
		// The value is a ";"-separated list; empty pieces, such as the one from a trailing ";",
		// are skipped before parsing.
		String itemsList = getPrefs().get("MRU_ITEMS", null);
		if (itemsList != null) {
			String[] strings = itemsList.split(";");
			for (String string : strings) {
				if (!string.isEmpty()) {
					ProductInfo item = createFromStorageString(string);
					if (item != null)
						items.add(item);
				}
			}
		}
		// Copying the set into a list keeps the stored order.
		return new ArrayList<ProductInfo>(items);
	}

	/**
	 * Device ids are stored as a count key plus indexed keys, for example
	 * "SELECTED_CONNECTED_DEVICE.0" to "SELECTED_CONNECTED_DEVICE.2" for a count of 3.
	 */
	private final static String PREF_KEY_SELECTED_CONNECTED_DEVICE_COUNT = "SELECTED_CONNECTED_DEVICE.COUNT";
	private final static String PREF_KEY_SELECTED_CONNECTED_DEVICE = "SELECTED_CONNECTED_DEVICE.";
	/**
	 * Removes the count key and each indexed key below the stored count, then saves. A missing or
	 * non-numeric count is treated as 0, so only the count key is removed.
	 */
	public static void clearSelectedConnectedDeviceId() {
		
		IEclipsePreferences preferences = getPrefs();
		
		String s = preferences.get(PREF_KEY_SELECTED_CONNECTED_DEVICE_COUNT, "0");
		int n;
		try {
			n = LangUtilities.parseInt(s);
		} catch (Exception e) {
			n = 0;
		}
		
		// Clear the old ones
		preferences.remove(PREF_KEY_SELECTED_CONNECTED_DEVICE_COUNT);
		for (int i = 0 ; i < n; i++) {
			preferences.remove(PREF_KEY_SELECTED_CONNECTED_DEVICE + i);
		}
		
		savePrefs(preferences);
	}

	/**
	 * Reads ids 0 to count-1 in order. Missing keys and strings that DeviceIdentifier.fromString
	 * rejects with null are skipped, and a bad count gives an empty container.
	 */
	public static IDeviceIdentifierContainer loadSelectedConnectedDeviceIds() {
		
		IEclipsePreferences preferences = getPrefs();

		String s = preferences.get(PREF_KEY_SELECTED_CONNECTED_DEVICE_COUNT, "0");
		int n;
		try {
			n = LangUtilities.parseInt(s);
		} catch (Exception e) {
			n = 0;
		}
		
		DeviceIdentifierContainer c = new DeviceIdentifierContainer();
		for (int i = 0 ; i < n; i++) {
			s = preferences.get(PREF_KEY_SELECTED_CONNECTED_DEVICE + i, null);
			if (s != null) {
				DeviceIdentifier id = DeviceIdentifier.fromString(s);
				if (id != null) {
					c.add(id);
				}
			}
		}

		return c;
	}

	
	/**
	 * Parses one recently-used entry such as "kit:K1, part:P1", where pieces are split on "," and
	 * trimmed. A part id is resolved through the part manager and a kit id through the kit
	 * manager. When neither prefix appears, the whole untrimmed string is taken as a part number,
	 * for example "EFM32G232F64". The connected device is always null.
	 */
	private static ProductInfo createFromStorageString(String string) {
		String kitId = null;
		String partId = null;
		String[] strings = string.split(",");
		for (String s : strings) {
			s = s.trim();
			if (s.startsWith("kit:"))
				kitId = s.substring("kit:".length());
			else if (s.startsWith("part:"))
				partId = s.substring("part:".length());
		}

		IPartDescriptor part = null;
		IKitDescriptor kit = null;
		
		if (partId != null)
			// If we have both, use the part. 
			//
			part = Part.manager().findDescriptor(partId);
		else if (kitId == null)
			// Old style storage format for MCU items (the part #)
			part = findPartDescriptor(string);
		
		if (kitId != null)
			kit = Kit.manager().findDescriptor(kitId);
		
		return new ProductInfo(part, kit, null);
	}
	
	/**
	 * Find the IPartDescriptor for the partNumber deviceName. 
	 * Checks the kits for the deviceName.
	 * 
	 * @param deviceName e.g. "EFM32G232F64"
	 * @return The IPartDescriptor or null
	 */

	public static IPartDescriptor findPartDescriptor(String deviceName) {

		// A memento carrying only the MCU name is used as the query for the kit device selector,
		// and the first descriptor returned wins.
		DeviceMemento synth = new DeviceMemento();
		synth.setMCUName(deviceName);
		IPartDescriptor[] parts = KitUtils.getPartsFromDeviceSelector(synth);
	
		if (parts.length > 0) {
			return parts[0];
		}
		return null;
	}

	/**
	 * Collects every supported item whose part number starts with deviceName, ignoring case; an
	 * empty deviceName matches all of them.
	 */
	public static List<IMCUItem> findMCUItems(String deviceName) {
		List<IMCUItem> items = new ArrayList<IMCUItem>();
		for (IMCUItem item : ProductInfoUtils.getSupportedItems()) {
			if (matchesDeviceName(deviceName, item)) {
				items.add(item);
			}
		}
		
		return items;
	}
	
	public static List<IMCUItem> getItemsForPart(IPartDescriptor part) {
		List<IMCUItem> mcuItems = findMCUItems(part.getName());
		// When no supported item matches, the part is wrapped on its own, so the returned list is
		// never empty.
		return mcuItems.isEmpty() ? Collections.<IMCUItem>singletonList(new MCUItemWrapper(part)) : mcuItems;
	}

	// Case-insensitive prefix match of the device name against the item's part number.
	private static boolean matchesDeviceName(String deviceName, IMCUItem item) {
		// For example, "efm32g" matches the part number "EFM32G232F64", but "G232" does not,
		// because only prefixes match.
		return item.getPartNumber().toLowerCase().startsWith(deviceName.toLowerCase());
	}
	
	/**
	 * Adapts a bare part descriptor to the item interface. Only the part number and the core come
	 * from the part; flash, clock, RAM and port values are always "-".
	 */
	public static class MCUItemWrapper extends MCUItem {

		private final IPartDescriptor part;
		
		/**
		 * The constructor is private, so instances are made only by the enclosing class, here in
		 * getItemsForPart.
		 */
		private MCUItemWrapper(IPartDescriptor part) {
			this.part = part;
		}

		@Override
		public String getPartNumber() {
			return part.getLabel();
		}

		@Override
		public String getMcuCore() {
			
			String core = part.getPropertyAccess().getValueString("Si32Part.ARMCore");
			if (core != null) {
				// Values are matched by prefix, so for example "CORTEX_M4F" is shown as "ARM
				// Cortex-M4", and any M0 value is labelled "ARM Cortex-M0+". Values with none of
				// these prefixes are kept as read, and a missing or empty value becomes "-".
				if (core.startsWith("CORTEX_M4"))
					core = "ARM Cortex-M4";
				else if (core.startsWith("CORTEX_M3"))
					core = "ARM Cortex-M3";
				else if (core.startsWith("CORTEX_M0"))
					core = "ARM Cortex-M0+";
			}
			if (TextUtils.isEmpty(core))
				core = "-";
			
			return core;
		}

		@Override
		public String getFlashBytes() {
			return "-";
		}

		@Override
		public String getMHz() {
			return "-";
		}

		@Override
		public String getRamBytes() {
			return "-";
		}

		@Override
		public String getDigitalPort() {
			return "-";
		}
		
	}

	/**
	 * Returns the section composite together with an empty banner label. The composite starts
	 * hidden, so the caller fills the label text and makes the section visible later.
	 */
	public static Pair<Composite, Label> createProductNameSection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(composite);
		
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		Label title = new Label(composite, SWT.NONE);
		title.setText(Messages.getString("ProductInfoUIUtils.title"));
		title.setFont(ProductInfoUIUtils.getHeaderFont());
		title.setForeground(ColorConstants.black);
		GridDataFactory.swtDefaults().applyTo(title);
		
		Label label = new Label(composite, SWT.NONE);
		label.setBackground(ColorConstants.productTextBackground);
		label.setFont(ProductInfoUIUtils.getBannerFont());
		GridDataFactory.swtDefaults().indent(10, 0).applyTo(label);
		
		composite.setVisible(false);
		return new Pair<Composite, Label>(composite, label);
	}
	
	/**
	 * One context is shared by the whole class, not held per view; it is null until
	 * setCurrentLaunchContext is called.
	 */
	private static ILaunchContext currentLaunchContext;
	public static ILaunchContext getCurrentLaunchContext() {
		return currentLaunchContext;
	}
	public static void setCurrentLaunchContext(ILaunchContext currentLaunchContext) {
		ProductInfoUIUtils.currentLaunchContext = currentLaunchContext;
	}


	public static void setCurrentConnectedDevice(IDevice device) {
	    // The selection is stored before the views are told to update. The cast assumes that every
	    // view with this id is a LauncherView.
	    storeSelectedConnectedDeviceIds(device);
		Collection<IViewPart> views = WorkbenchUtils.findViews("com.pelnelio.studio.launcher.ui.view");
		for (IViewPart view : views) {
		    ((LauncherView)view).getLauncherViewComposite().getProductInfoComposite().updateSelectedConnectedDevice();
		}
	}
	
	 
}
