package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractLaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Offers up to three documentation items for the parts in the launch context: Data Sheet,
 * Reference Manual and Other Documents (errata, errata history, Cortex-M guide). A local PDF is
 * offered only if its file exists.
 */
public class MCUDocsLaunchItemsProvider implements ILaunchItemsProvider
{
    // Firefly board part numbers that are shown as BGM111, BGM111A and BGM113 on the matching kits
    private static final String BGM111A_PART_REVA01 = "efr32mg1p233f256gm48";
    private static final String BGM111A_PART_REVA02 = "efr32bg1b232f256gm48";
    private static final String BGM113_PART         = "efr32bg1b132f256gm32";
    private static final String BGM111_KIT          = "com.pelnelio.kit.si32.wireless.wstk.efr32bg.slwstk6101a";
    private static final String BGM111A_AND_BGM113_KIT  = "com.pelnelio.kit.si32.wireless.wstk.efr32bg.slwstk6101b";

    // Launch Names
    private static final String DATA_SHEET = "Data Sheet";
    private static final String REFERENCE_MANUAL = "Reference Manual";
    private static final String ERRATA = "Errata";
    private static final String ERRATA_HISTORY = "Errata History";
    private static final String CORTEX_M = "Cortex-M Guide";
    private static final String OTHER_DOCS = "Other Documents";
    private static final String TOOL_TIP_FMT = "Open {0} for the current part";
    
    // Part patterns
    // TODO do we care only about the first three Cortex-M* patterns? or should we match GHxxx and other similar parts, too?
    private static final Pattern EFM32_PATTERN = Pattern.compile("(EFM32)([GHLTWZ]{1,2})(\\d+)(F\\d+\\S+)?");
    private static final Pattern EFM32PG_PATTERN = Pattern.compile("(EFM32)([JP]G)(1)B(\\d{3})F\\d+[G|I][M|J]\\d+.*");
    private static final Pattern EZR32_PATTERN = Pattern.compile("(EZR32)([GHLTWZ]{1,2})(\\d+)(F\\d+\\S+)(R\\d+\\S+)?");
    private static final Pattern EFR32_PATTERN = Pattern.compile("(EFR32)([B|F|M])(G1)[B|P|V]\\d{3}F\\d+[G|I][M|J]\\d+");
    private static final Pattern C8051_PATTERN = Pattern.compile("C8051(F\\S+?)(-\\S*)?");
    private static final Pattern CPT_PATTERN = Pattern.compile("(?i)CPT(\\d+)(\\w*)");
    private static final Pattern EFM8_PATTERN = Pattern.compile("EFM8([ULBS]B\\d).+");
    private static final Pattern FIREFLY_PATTERN = Pattern.compile("EFR32MG1.[67]32.*");
    /**
     * Kit id that selects BGM names and files; getLaunchItems sets it before documents are
     * resolved.
     */
    private String kitId = "";

    /**
     * Launch item backed by a label-to-path map; each path is a local file or a web address handed
     * to Program.launch.
     */
    private class MCUDocsLaunchItem extends AbstractLaunchItem 
    {
        private Map<String, String> docNamesToPaths;

        public MCUDocsLaunchItem(String label, String docName, int priority, Map<String, String> docNamesToPaths)
        {
            super(label, MessageFormat.format(TOOL_TIP_FMT, docName), priority, ECategory.DOCUMENTATION, "icon_kit_documentation_36x36.png");
            this.docNamesToPaths = docNamesToPaths;
        }

        public void launch(ILaunchContext launchContext)
        {
            // The map is never empty, since items are only built from non-empty maps; a single
            // document opens without a dialog.
            if (docNamesToPaths.size() == 1)
                Program.launch(docNamesToPaths.values().iterator().next());
            else  
            {
                ListDialog listDialog = new ListDialog(SWTUtils.getActiveShell())
                       {
                           @Override
                           protected int getTableStyle()
                           {
                           	// MULTI lets several documents be chosen at once; each selected one is
                           	// opened.
                           	return SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
                           }
                       };
                listDialog.setContentProvider(new ArrayContentProvider());
                listDialog.setLabelProvider(new LabelProvider());
                listDialog.setAddCancelButton(true);
                listDialog.setBlockOnOpen(true);
                listDialog.setTitle(Messages.getString("MCUDocsLaunchItemsProvider.dialogTitle"));
                listDialog.setInput(docNamesToPaths.keySet());
                listDialog.setHeightInChars(5);
                listDialog.setWidthInChars(30);
                // Only OK opens anything; cancelling or closing the dialog opens nothing.
                int ret = listDialog.open();
                if (ret == ListDialog.OK)
                    for (Object docName : listDialog.getResult())
                        Program.launch(docNamesToPaths.get(docName));
            }
        }

        public String getId() 
        {
            // The id comes from the document map, so items offering the same documents share an
            // id.
            return docNamesToPaths.toString();
        }
    }
    
    @Override
    public List<ILaunchItem> getLaunchItems(ILaunchContext launchContext)
    {  
        // parts is used without a null check; kits may be null.
        IPartDescriptor[]   parts = launchContext.getParts();
        IKitDescriptor[]    kits = launchContext.getKits();
        // kitId must be set before any help resource is built, since getPartNumber and getEfr32Pdf
        // read it; when the context has no kits it keeps the value from an earlier call.
        if ( null != kits && kits.length > 0 )
            kitId = bgm111Hack(kits);

        if (parts.length > 0)
        {
            //Check if there is no data associated with the parts
            boolean hasItems = false;
            List<ILaunchItem> launchItems = new ArrayList<ILaunchItem>();
            // Doc name to [display part number, path] pairs, one pair per part whose document was
            // found.
            Map<String, List<String[]>> docNamesToPaths = new HashMap<String, List<String[]>>();
            for (IPartDescriptor part : parts)
            {
                List<IMCUItem> mcuItems = ProductInfoUIUtils.getItemsForPart(part);
                if (!mcuItems.isEmpty())
                {
                    hasItems = true;
                    //Only the first item of each part is used
                    addDoc(docNamesToPaths, DATA_SHEET, getDatasheetHelpResource(mcuItems.get(0)));
                    addDoc(docNamesToPaths, REFERENCE_MANUAL, getReferenceHelpResource(mcuItems.get(0)));
                    addDoc(docNamesToPaths, ERRATA, getErrataHelpResource(mcuItems.get(0)));
                    addDoc(docNamesToPaths, ERRATA_HISTORY, getErrataHistoryHelpResource(mcuItems.get(0)));
                    addDoc(docNamesToPaths, CORTEX_M, getCortexMURL(mcuItems.get(0)));
                }
            }
            // hasItems only means some part had MCU items; if no document was found the returned
            // list is empty.
            if (hasItems)
            {
                // Priorities 100 to 102 keep the three items in this order; the label doubles as
                // the doc key except for the grouped item.
                addLaunchItem(docNamesToPaths, launchItems, 100, DATA_SHEET, DATA_SHEET);
                addLaunchItem(docNamesToPaths, launchItems, 101, REFERENCE_MANUAL, REFERENCE_MANUAL);
                addLaunchItem(docNamesToPaths, launchItems, 102, OTHER_DOCS, ERRATA, ERRATA_HISTORY, CORTEX_M);
                return launchItems;
            }
        }
        return Collections.emptyList();
    }

    /**
     * A single kit is used as is, even a BGM kit; with several kits the first kit that is neither
     * BGM kit wins, and if all are BGM kits none is chosen. So BGM names and files apply only when
     * a BGM kit is the only kit.
     */
    private String bgm111Hack(
        IKitDescriptor[]    kits )
    {
        String kitId = "";
        if ( 1 == kits.length )
            kitId = kits[0].getId();
        else
        {
            for ( IKitDescriptor kit : kits )
            {
                if ( !kit.getId().equals(BGM111_KIT) && !kit.getId().equals(BGM111A_AND_BGM113_KIT) )
                {
                    kitId = kit.getId();
                    break;
                }
            }
        }
        return kitId;
    }
    
    /**
     * Flattens the collected pairs into label-to-path entries. One part for a doc gives key "Data
     * Sheet"; several give one "Data Sheet <part>" key per part. Parts with the same display name
     * overwrite each other.
     */
    private void addLaunchItem(Map<String, List<String[]>> docNamesToPaths, List<ILaunchItem> launchItems, int priority, String label, String ...docNames)
    {
        Map<String, String> map = new HashMap<String, String>();
        for (String docName : docNames)
        {
            if (docNamesToPaths.containsKey(docName))
            {
                List<String[]> data = docNamesToPaths.get(docName);
                if (data.size() == 1)
                {
                    String[] pair = data.get(0);
                    map.put(docName, pair[1]);
                }
                else
                {
                    for (int i = 0; i < data.size(); i++)
                    {
                        String[] pair = data.get(i);
                        map.put( docName + " " + pair[0], pair[1]);
                    }
                }
            }
        }

        if (!map.isEmpty())
        {
            // A group that found only one document takes that document's key as its label, so the
            // item reads "Errata" rather than "Other Documents".
            if (docNames.length > 1 && map.size() == 1)
                label = map.keySet().iterator().next();

            // The tooltip reuses the label in lower case, e.g. "Open reference manual for the
            // current part".
            launchItems.add(new MCUDocsLaunchItem(label, label.toLowerCase(), priority, map ));
        }
    }

    /**
     * Appends to the doc's list, creating it on first use; a null path means the file was absent
     * or no pattern matched.
     */
    private void addDoc(Map<String, List<String[]>> docNamesToPaths, String docName, String[] docPath)
    {
        //If no path found to generate the doc, don't add to the list.
        if (docPath != null && docPath[1] != null)
        {
            List<String[]> list = docNamesToPaths.get(docName);
            if ( null == list )
                list = new ArrayList<String[]>();
            list.add(docPath);
            docNamesToPaths.put(docName, list);
        }
    }

    /**
     * Return part number with special handling based on other info.
     * Returns part number constant as appropriate, otherwise
     * parameter passed in. 
     * @param  partNumber The default part number to override if neccessary.
     * @return String Part number to use.
     */
    private String getPartNumber( String partNumber )
    {
        // Only the display name changes; paths are still built from the raw part number. Parts
        // compare ignoring case, kit ids exactly, and both must match: the REVA01 part shows as
        // BGM111 only on the BGM111 kit.
        boolean isBGM111Kit  = kitId.equals(BGM111_KIT);
        boolean isBGM111AKit = kitId.equals(BGM111A_AND_BGM113_KIT);
        boolean isBGM111     = BGM111A_PART_REVA01.equalsIgnoreCase(partNumber);
        boolean isBGM111A    = BGM111A_PART_REVA02.equalsIgnoreCase(partNumber);
        boolean isBGM113     = BGM113_PART.equalsIgnoreCase(partNumber);
        
        if ( isBGM111 && isBGM111Kit ) 
            return "BGM111";
        else if ( isBGM111A && isBGM111AKit )
            return "BGM111A";
        else if ( isBGM113  && isBGM111AKit )
            return "BGM113";
        
        return partNumber;
    }
    
    /**
     * @param item MCUItem to retrieve help for
     * @return Help information
     */
    private String[] getReferenceHelpResource(IMCUItem item)
    {
        String[] helpResource = new String[2];
        // Slot 0 is the display name, slot 1 the path or null when not found; the path is built
        // from the raw part number.
        helpResource[0] = getPartNumber( item.getPartNumber() );
        Matcher m = EFR32_PATTERN.matcher(item.getPartNumber());
        if(m.matches())
            helpResource[1] = getEfr32ReferencePdf(item);
        else
        {
            // EFM32PG/JG manuals carry the series number (EFM32PG1B200F256GM48 gives
            // efm32pg1_reference_manual.pdf); other families use the family alone
            // (efm32gg_reference_manual.pdf).
            Matcher efm32PGMatcher = EFM32PG_PATTERN.matcher(item.getPartNumber());
            if(efm32PGMatcher.matches())
                helpResource[1] = getPDF(item, "reference", "_", "reference_manual", true);
            else
                helpResource[1] = getPDF(item, "reference", "_", "reference_manual", false);
        }
        return helpResource;
    }

    /**
     * Returns the proper PDF URL for the part passed in
     * @param item MCUItem to retrieve help for
     * @return pdf url
     */
    private String getEfr32ReferencePdf(IMCUItem item) 
    {
        String helpResource = null;
        String partNumber = item.getPartNumber();
        Matcher m = EFR32_PATTERN.matcher(partNumber);
        if(m.matches())
        {
            String parent = m.group(1);
            // Because the pattern spans the whole part number, replaceAll returns only the
            // replacement, so all matching parts share one manual: "EFR32FG1P133F256GM48" gives
            // "EFR32XG1X", looked up as
            // doc/EFR32/EFR32XG1X/reference/efr32xg1x_reference_manual.pdf under the efr32
            // feature.
            String replacement = m.replaceAll(m.group(1) + "X" + m.group(3) + "X");
            IPath basePath = getFeaturePath("com.pelnelio.si32.doc."+parent.toLowerCase()+"-feature");
            if (basePath == null)
                return helpResource;
            basePath = basePath.append("doc").append(parent).append(replacement).append("reference").append(replacement.toLowerCase()+"_reference_manual").addFileExtension("pdf");
            if(basePath.toFile().exists())
                helpResource = basePath.toOSString();
        }
        return helpResource;
    }

    /** 
     * @param  item MCUItem to retrieve help for
     * @return datasheet URL
     */
    private String[] getDatasheetHelpResource(IMCUItem item) 
    {
        String[] helpResource = new String[2];
        helpResource[0] = getPartNumber( item.getPartNumber() );
        Matcher m = EFR32_PATTERN.matcher(item.getPartNumber());
        if(m.matches())
            helpResource[1] = getEfr32Pdf(item, "datasheet", "_", "datasheet");
        else
            helpResource[1] = getPDF(item, "datasheet", "_", "datasheet", true);

        return helpResource;
    }

    /**
     * @param item MCUItem to retrieve errata for
     * @return errata URL
     */
    private String[] getErrataHelpResource(IMCUItem item)
    {
        String[] helpResource = new String[2];
        helpResource[0] = getPartNumber( item.getPartNumber() );
        Matcher m = EFR32_PATTERN.matcher(item.getPartNumber());
        if(m.matches())
            helpResource[1] = getEfr32Pdf(item, "errata", "_", "errata");
        else
            helpResource[1] = getPDF(item, "errata", "_", "errata", true);
        return helpResource;        
    }

    /**
     * @param item MCUItem to retrieve errata for
     * @return errata URL
     */
    private String[] getErrataHistoryHelpResource(IMCUItem item)
    {

        String[] helpResource = new String[2];
        helpResource[0] = getPartNumber( item.getPartNumber() );
        Matcher m = EFR32_PATTERN.matcher(item.getPartNumber());
        if(m.matches())
            helpResource[1] = getEfr32Pdf(item, "errata", "_", "errata_history");
        else
            helpResource[1] = getPDF(item, "errata", "_", "errata_history", true);
        return helpResource;        
    }
    /**
     * Returns the proper PDF URL for the part passed in
     * @param  item MCUItem to retrieve PDF for
     * @param  subdir the subdirectory that the pdf is located
     * @param  delimiter the delimiter between the fil name and the file suffix
     * @param  fileSuffix the suffix for the pdf file name
     * @return PDF URL
     */
    private String getEfr32Pdf(IMCUItem item, String subdir, String delimiter, String fileSuffix)
    {
        String helpResource = null;
        String partNumber = item.getPartNumber();
        Matcher m = EFR32_PATTERN.matcher(partNumber);
        if(m.matches())
        {
            String fileName = "";
            String parent = m.group(1);
            String family = m.group(2);
            Matcher fireflyMatcher = FIREFLY_PATTERN.matcher(partNumber);
            boolean isFirefly = fireflyMatcher.matches();

            boolean isBGM111Kit  = kitId.equals(BGM111_KIT);
            boolean isBGM111AKit = kitId.equals(BGM111A_AND_BGM113_KIT);
            boolean isBGM111     = BGM111A_PART_REVA01.equalsIgnoreCase(partNumber) || 
                                   BGM111A_PART_REVA02.equalsIgnoreCase(partNumber);
            boolean isBGM113     = BGM113_PART.equalsIgnoreCase(partNumber);

            // Here either revision part counts as BGM111 on either BGM kit, wider than the
            // display-name rules in getPartNumber; family "B" sends the lookup to the BG feature
            // and directory.
            if ( isBGM111 && (isBGM111Kit || isBGM111AKit))
            {
                family = "B";
                fileName = "bgm111";
            }
            if ( isBGM113  && isBGM111AKit )
            {
                family = "B";
                fileName = "bgm113";
            }

            // For example, "EFR32FG1P133F256GM48" with suffix "datasheet" gives feature
            // "com.pelnelio.si32.doc.efr32fg-feature" and
            // doc/EFR32/EFR32FG1/datasheet/efr32fg1_datasheet.pdf.
            String replacement = m.replaceAll(parent + family + m.group(3));
            IPath basePath = getFeaturePath("com.pelnelio.si32.doc."+ (parent + family + "G").toLowerCase() +"-feature");
            if (basePath == null)
                return helpResource;
            fileName = replacement.toLowerCase();
            if ( isBGM111 && (isBGM111Kit || isBGM111AKit))
                fileName = "bgm111";
            if ( isBGM113  && isBGM111AKit )
                fileName = "bgm113";
            // Applied after the BGM names, so a part matching FIREFLY_PATTERN always uses
            // "EFR32MG1_SF", kept in upper case unlike the other file names.
            if ( isFirefly )
                fileName = "EFR32MG1_SF";
            fileName+= delimiter + fileSuffix;
            basePath = basePath.append("doc").append(parent).append(replacement);
            basePath = basePath.append(subdir).append(fileName).addFileExtension("pdf");
            if(basePath.toFile().exists())
                helpResource = basePath.toOSString();
        }
        return helpResource;
    }

    /**
     * Returns the proper PDF URL for the part passed in
     * @param item MCUItem to retrieve PDF for
     * @param  subdir the subdirectory that the pdf is located
     * @param  delimiter the delimiter between the fil name and the file suffix
     * @param  fileSuffix the suffix for the pdf file name
     * @param  addPartNum indicates whether to add the part number to the url path
     * @return PDF URL
     */
    private String getPDF(IMCUItem item, String subdir, String delimiter, String fileSuffix, boolean addPartNum)
    {
        // The first matching pattern wins. All patterns but CPT are case-sensitive, so a
        // lower-case part number of any other family yields null.
        String partNumber = item.getPartNumber();
        if (EFM32_PATTERN.matcher(partNumber).matches())
        {
            return get32bitPartPDF(item, subdir, delimiter, fileSuffix, addPartNum, EFM32_PATTERN);
        }
        else if (EZR32_PATTERN.matcher(partNumber).matches())
        {
            return get32bitPartPDF(item, subdir, delimiter, fileSuffix, addPartNum, EZR32_PATTERN);
        }
        else if (C8051_PATTERN.matcher(partNumber).matches())
        {
            return get8bitPartPDF(item, subdir, delimiter, fileSuffix, addPartNum, C8051_PATTERN);
        }
        else if (EFM8_PATTERN.matcher(partNumber).matches())
        {
            return get8bitPartPDF(item, subdir, delimiter, fileSuffix, addPartNum, EFM8_PATTERN);
        }
        else if (CPT_PATTERN.matcher(partNumber).matches())
        {
            return get8bitPartPDF(item, subdir, delimiter, fileSuffix, addPartNum, CPT_PATTERN);
        }
        else if (EFM32PG_PATTERN.matcher(partNumber).matches())
        {
            return get32bitPartPDF(item, subdir, delimiter, fileSuffix, addPartNum, EFM32PG_PATTERN);
        }
        return null;
    }

    /**
     *Compute the URL for a 32-bit part based on part number
     * @param item MCUItem to retrieve PDF for
     * @param  subdir the subdirectory that the pdf is located
     * @param  delimiter the delimiter between the fil name and the file suffix
     * @param  fileSuffix the suffix for the pdf file name
     * @param  addPartNum indicates whether to add the part number to the url path
     * @param  pattern the pattern to match the part number against
     * @return PDF URL
     */
    private String get32bitPartPDF(IMCUItem item, String subdir, String delimiter, String fileSuffix, boolean addPartNum, Pattern pattern)
    {
        String partNumber = item.getPartNumber();
        Matcher m = pattern.matcher(partNumber);
        if (!m.matches())
            return null;
        String parent = m.group(1);
        String family = m.group(2).toLowerCase();
        String part = m.group(3).toLowerCase();

        // For example, "EFM32GG990F1024" with addPartNum gives feature
        // "com.pelnelio.si32.doc.efm32gg-feature" and
        // doc/EFM32/EFM32GG/datasheet/efm32gg990_datasheet.pdf.
        IPath basePath = getFeaturePath("com.pelnelio.si32.doc."+ parent.toLowerCase() + family +"-feature");
        // basePath is null only in a PDE launch when the feature is not in the project map.
        if (basePath != null)
        {
            StringBuilder docName = new StringBuilder(parent.toLowerCase());
            docName.append(family);
            if (addPartNum)
                docName.append(part);
            docName.append(delimiter);
            docName.append(fileSuffix);

            basePath = basePath.append("doc").append(parent).append(parent+family.toUpperCase());
            basePath = basePath.append(subdir).append(docName.toString()).addFileExtension("pdf");
            if (basePath.toFile().exists())
                return basePath.toOSString();
        }
        return null;
    }

    /**
     *Compute the URL for a 8-bit part based on part number
     * @param item MCUItem to retrieve PDF for
     * @param  subdir the subdirectory that the pdf is located
     * @param  delimiter the delimiter between the fil name and the file suffix
     * @param  fileSuffix the suffix for the pdf file name
     * @param  addPartNum indicates whether to add the part number to the url path
     * @param  pattern the pattern to match the part number against
     * @return PDF URL
     */
    private String get8bitPartPDF(IMCUItem item, String subdir, String delimiter, String fileSuffix, boolean addPartNum, Pattern pattern)
    {

        String partNumber = item.getPartNumber();
        Matcher m = pattern.matcher(partNumber);
        if (!m.matches())
            return null;

        String family;
        String deviceType = "si8051";
        String docDir = "8051";
        String part = null;
        // The family names have many forms
        // C8051F000 EFM8UB1 CPT200, etc so we will look up the information using the part descriptor
        IPartDescriptor partDesc = ProductInfoUIUtils.findPartDescriptor(item.getPartNumber());
        if (partDesc == null)
            return null;

        part = partDesc.getName().toLowerCase();
        IPartGroupDescriptor partDescGroup = partDesc.getParent();
        // The file name comes from the part group, not the regex groups, and addPartNum is
        // ignored: group "efm8ub1_g" gives feature "com.pelnelio.si8051.doc.efm8ub1-feature" and
        // doc/8051/EFM8UB1/datasheet/EFM8UB1_datasheet.pdf.
        family = partDescGroup.getName().replace("_g", "");

        // CPT parts use the FFD documentation feature
        if (part.startsWith("cpt") && (pattern.matcher(part).matches()))
        {
            // The part name becomes the family, so "cpt007b" gives
            // doc/FFD/CPT007B/datasheet/CPT007B_datasheet.pdf under
            // "com.pelnelio.ffd.doc.cpt007b-feature".
            family = part;
            deviceType = "ffd";
            docDir = "FFD";
        }

        IPath basePath = getFeaturePath("com.pelnelio."+ deviceType +".doc."+ family +"-feature");
        if (basePath != null)
        {
            basePath = basePath.append("doc").append(docDir).append(family.toUpperCase());
            StringBuilder docName = new StringBuilder(family.toUpperCase());
            docName.append(delimiter);
            docName.append(fileSuffix);

            basePath = basePath.append(subdir).append(docName.toString()).addFileExtension("pdf");
            if(basePath.toFile().exists())
                return basePath.toOSString();

        }
        return null;
    }

    private String[] getCortexMURL(IMCUItem currentItem)
    {
    	String[] resource = new String[2];
    	// Slot 0 uses the raw part number, without the BGM display names.
    	resource[0] = currentItem.getPartNumber();
        String mcuCore = currentItem.getMcuCore();
        boolean isM3Architecture = "ARM Cortex-M3".equals(mcuCore);
        // Only M3 looks for a local copy; when it is absent the web address below is used.
        if (isM3Architecture)
        {
        	// Read Cortex M3 Reference Manual from local copy if available
            IPath basePath = getFeaturePath("com.pelnelio.si32.doc.efm32.presentations-feature");
            if (basePath != null)
            {
                basePath = basePath.append("doc").append("EFM32").append("EFM32-Cortex-M3-RM.pdf");
                if(basePath.toFile().exists())
                {
                	resource[1] = basePath.toOSString();
                	return resource;
                }
            }
        }

    	// TODO: Follow up on offering Eclipse help URLs instead
        if ("ARM Cortex-M0+".equals(mcuCore))
        {
        	resource[1] = "http://infocenter.arm.com/help/index.jsp?topic=/com.arm.doc.dui0662b/index.html";
        	return resource;
        }
        else if (isM3Architecture)
        {
        	resource[1] = "http://www.vendor.example/Support%20Documents/TechnicalDocs/EFM32-Cortex-M3-RM.pdf";
        	return resource;
        }
        else if ("ARM Cortex-M4".equals(mcuCore))
        {
        	resource[1] = "http://infocenter.arm.com/help/index.jsp?topic=/com.arm.doc.dui0553a/index.html";
        	return resource;
        }
        // Other cores give null, so addDoc adds no Cortex-M entry.
        return null;
    }

    /**
     * @param featureName name of document feature to retrieve a path for
     * 
     * @return base feature path, or <code>null</code> if not known
     */
    private IPath getFeaturePath(String featureName)
    {
        IPath basePath = null;
        // In a PDE launch each feature maps to its own project directory, and an IOException is
        // logged and gives null; otherwise every feature resolves to the install path and
        // featureName is not used.
        if (DevModeUtils.isPlatformPDELaunch())
        {
            try
            {
                basePath = (IPath) DevModeUtils.getProjectMap().get(featureName);
            }
            catch (IOException e)
            {
                Activator.reporter.logException(e);
            }
        }
        else
            basePath = DevUtils.getInstallPath();
        return basePath;
    }
}
