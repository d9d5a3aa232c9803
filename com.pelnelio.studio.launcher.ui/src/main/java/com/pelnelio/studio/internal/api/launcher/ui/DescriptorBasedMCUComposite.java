/*
 * Panel composite that shows a three-row table (Core, Flash, RAM) for one part descriptor. The
 * constructor builds the table and its content provider but fills nothing. load passes the stored
 * part to the table and only then marks the composite loaded.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;

public class DescriptorBasedMCUComposite extends AbstractProductInfoPanelComposite {

    private ProductInfoUIUtils.IInfoTable infoTable;
    /**
     * Descriptor kept from construction and handed to the content provider as the element when
     * load runs.
     */
    private IPartDescriptor part;

    public DescriptorBasedMCUComposite(final Composite parent, final IProductInfoContainerUI productInfoContainerUI, IPartDescriptor part) {
        super(parent, productInfoContainerUI);
        this.part = part;

        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(this);

        infoTable = ProductInfoUIUtils.createInfoTable(this, new ProductInfoUIUtils.InfoTableContentProvider() {

            @Override
            public List<Pair<String, String>> getRows(Object element) {
                IPartDescriptor part = (IPartDescriptor) element;
                List<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
                rows.add(new Pair<String, String>("Core", getCore(part)));
                rows.add(new Pair<String, String>("Flash", getFlash(part)));
                rows.add(new Pair<String, String>("RAM", getRam(part)));
                return rows;
            }

            // Reads the raw "Si32Part.ARMCore" property from the parent; if it is absent, the core
            // falls back to the parent's architecture family. Otherwise the value is split on
            // underscores; the first token is lower-cased and then title-cased, while later tokens
            // stay as they are. Each token is followed by a space, so "A_B" yields titleCase("a")
            // + " B ", trailing space included.
            private String getCore(IPartDescriptor part) {
                String raw = (String) part.getParent().getPropertyAccess().getRawPropertyMap().get("Si32Part.ARMCore");
                if (raw == null) {
                    return part.getParent().getArchitectureFamily();
                } else {
                    StringBuilder sb = new StringBuilder();
                    String[] split = raw.split("_");
                    for (int i = 0; i < split.length; i++) {
                        String string = split[i];
                        sb.append(i == 0 ? TextUtils.titleCase(string.toLowerCase()) : string);
                        sb.append(' ');
                    }
                    return sb.toString();
                }
            }

            // Uses the first region whose name matches ignoring case, and formats its byte size
            // divided by 1024 with at most two decimals. For example, 262144 gives "256 kB", 1536
            // gives "1.5 kB" and 1000 gives "0.98 kB". With no matching region, it returns "0"
            // with no unit.
            private String getSizeFromMemoryRegion(IPartDescriptor part, String regionName) {
                IMemoryRegion[] memoryRegions = part.getMemoryRegions();
                for (IMemoryRegion memoryRegion : memoryRegions) {
                    if (regionName.equalsIgnoreCase(memoryRegion.getName())) {
                        long size = memoryRegion.getSize();
                        return new DecimalFormat("#.##").format(size / 1024.0) + " kB";
                    }
                }
                return "0";
            }

            private String getFlash(IPartDescriptor part) {
                return getSizeFromMemoryRegion(part, "FLASH");
            }

            private String getRam(IPartDescriptor part) {
                return getSizeFromMemoryRegion(part, "RAM");
            }

        });
        // The superclass constructor hooks only this composite, so the table's own composite is
        // registered with the mouse-down hook here as well.
        productInfoContainerUI.hookMouseDown(infoTable.getComposite());
    }

    @Override
    public void load() {
        // Fills the table before super.load sets the flag, so isLoaded turns true only after the
        // rows are loaded.
        ProductInfoUIUtils.loadInfoTable(infoTable, part);
        super.load();
    }
}
