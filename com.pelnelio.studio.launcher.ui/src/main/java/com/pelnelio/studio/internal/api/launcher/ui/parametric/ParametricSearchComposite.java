/*
 * Builds a parametric device picker: range scales and button bars narrow a query, and a table
 * lists the supported devices that match it. Each control stores its query key through setData.
 * Its listener replaces that key's entries in currentQuery, a list of key and accepted-value-set
 * pairs. Then updateTableFromQuery fetches the matching items from IMCUItemRegistry and resets the
 * viewer input. Button labels are often reworded registry values, so mapProcessedToOriginal turns
 * them back before they enter the query. A case-insensitive part-number filter from the text field
 * is applied on top of the query. Construction order matters: range scales add to the query as
 * soon as they are hooked, so controls built later offer only values from items that match the
 * query built so far.
 */
package com.pelnelio.studio.internal.api.launcher.ui.parametric;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.custom.CButtonBar;
import com.pelnelio.ide.internal.api.ui.custom.CRangeScale;
import com.pelnelio.ide.internal.api.ui.custom.ClearButtonCreator;
import com.pelnelio.studio.internal.api.launcher.ProductInfoUtils;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItemRegistry;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.LauncherViewComposite;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Composite for the parametric search UI
 */
public class ParametricSearchComposite extends Composite {
  /**
   * Orders strings by their leading number, scaled by 10000 and truncated to an int, so "8 kB"
   * (80000) sorts before "16 kB" (160000). If either string has no parsable leading number, both
   * are compared as case-insensitive text instead.
   */
  private static class LeadingNumberComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
      int n1 = getComparableNumber(o1);
      int n2 = getComparableNumber(o2);
      // The value -1 marks "no number", because a parsed score is never negative: the pattern only
      // accepts digits and an optional fraction.
      if (n1 < 0 || n2 < 0) {
        return compareStrings(o1, o2);
      }
      return n1 - n2;
    }

    /**
     * Returns the scaled leading number or -1. A null string scores 0, so it sorts like the number
     * zero.
     */
    private int getComparableNumber(String s) {
      if (s == null) {
        return 0;
      }
      // Strip a leading plus-minus sign
      if (s.charAt(0) == '\u00b1') {
        s = s.substring(1);
      }
      // Find the leading number, ignore any trailing text
      Matcher m = EXTRACT_NUMBER.matcher(s);
      if (m.matches()) {
        try {
          float f = Float.parseFloat(m.group(1));
          // The scaling keeps four decimal places before truncation, so "3.3" gives 33000 and
          // "0.5" gives 5000, while "0.00001" drops to 0.
          return (int) (f * 10000.0f);
        } catch (NumberFormatException e) {
          return -1;
        }
      }
      return -1;
    }

  }

  /**
   * Display titles are read from the message bundle. The long forms label the filter controls and
   * the SHORT forms serve as the narrower table headers.
   */
  private static final String TITLE_NAME = Messages.getString("ParametricSearchComposite.titleName"); //$NON-NLS-1$
  private static final String TITLE_MCU = Messages.getString("ParametricSearchComposite.titleMCUCore"); //$NON-NLS-1$
  private static final String TITLE_SHORT_MCU = Messages.getString("ParametricSearchComposite.titleMCU"); //$NON-NLS-1$
  private static final String TITLE_FLASH = Messages.getString("ParametricSearchComposite.titleFlash"); //$NON-NLS-1$
  private static final String TITLE_RAM = Messages.getString("ParametricSearchComposite.titleRAM"); //$NON-NLS-1$
  private static final String TITLE_DIGIO = Messages.getString("ParametricSearchComposite.titleDigitalIO"); //$NON-NLS-1$
  private static final String TITLE_SHORT_DIGIO = Messages.getString("ParametricSearchComposite.titleDigIO"); //$NON-NLS-1$
  private static final String TITLE_PACKAGE = Messages.getString("ParametricSearchComposite.titlePackage"); //$NON-NLS-1$
  private static final String TITLE_TIMERS = Messages.getString("ParametricSearchComposite.titleTimers16bit"); //$NON-NLS-1$
  private static final String TITLE_SHORT_TIMERS = Messages.getString("ParametricSearchComposite.titleTimers"); //$NON-NLS-1$
  private static final String TITLE_MHZ = Messages.getString("ParametricSearchComposite.titleMHz"); //$NON-NLS-1$
  private static final String TITLE_PACKAGE_SIZE = Messages.getString("ParametricSearchComposite.titlePackageSize"); //$NON-NLS-1$
  private static final String TITLE_PCA = Messages.getString("ParametricSearchComposite.titlePCAChannels"); //$NON-NLS-1$
  private static final String TITLE_SHORT_PCA = Messages.getString("ParametricSearchComposite.titlePCACh"); //$NON-NLS-1$
  private static final String TITLE_INTERNAL_OSC = Messages.getString("ParametricSearchComposite.titleInternalOsc"); //$NON-NLS-1$
  private static final String TITLE_SHORT_INTERNAL_OSC = Messages.getString("ParametricSearchComposite.titleIntOsc"); //$NON-NLS-1$
  private static final String TITLE_COMPARATORS = Messages.getString("ParametricSearchComposite.titleComparators"); //$NON-NLS-1$
  private static final String TITLE_SHORT_COMPARATORS = Messages.getString("ParametricSearchComposite.titleComps"); //$NON-NLS-1$
  private static final String TITLE_ADC1 = Messages.getString("ParametricSearchComposite.titleADC1"); //$NON-NLS-1$
  private static final String TITLE_ADC2 = Messages.getString("ParametricSearchComposite.titleADC2"); //$NON-NLS-1$
  private static final String TITLE_DAC = Messages.getString("ParametricSearchComposite.titleDAC"); //$NON-NLS-1$
  private static final String TITLE_DEBUG = Messages.getString("ParametricSearchComposite.titleDebugInterface"); //$NON-NLS-1$
  private static final String TITLE_COMMS = Messages.getString("ParametricSearchComposite.titleCommunications"); //$NON-NLS-1$
  private static final String TITLE_OTHER = Messages.getString("ParametricSearchComposite.titleOther"); //$NON-NLS-1$

  /**
   * ARM_PREFIX is stripped from core names on buttons and OTP_SUFFIX from flash sizes. KB_SUFFIX
   * marks where the flash table cell is cut. QUANTIZER separates a count from a name in
   * communication values such as "2 x UART".
   */
  private static final String ARM_PREFIX = "ARM Cortex-"; //$NON-NLS-1$
  private static final String OTP_SUFFIX = " OTP"; //$NON-NLS-1$
  private static final String KB_SUFFIX = " kB"; //$NON-NLS-1$
  private static final String QUANTIZER = " x "; //$NON-NLS-1$

  /**
   * These keys are stored on the controls through setData, go into the query pairs and tag each
   * column's value provider. The communications and "other" bars after the first use the key plus
   * "$2", "$3" and so on.
   */
  private static final String KEY_PART = "OrderPartNumber"; //$NON-NLS-1$
  private static final String KEY_MCU_CORE = "McuCore"; //$NON-NLS-1$
  private static final String KEY_FLASH = "FlashBytes"; //$NON-NLS-1$
  private static final String KEY_MHZ = "MHz"; //$NON-NLS-1$
  private static final String KEY_RAM = "RamBytes"; //$NON-NLS-1$
  private static final String KEY_DIGIO = "DigitalPort"; //$NON-NLS-1$
  private static final String KEY_PACKAGE = "PackageType"; //$NON-NLS-1$
  private static final String KEY_TIMERS = "Timers16Bit"; //$NON-NLS-1$
  private static final String KEY_PCA = "PcaChannels"; //$NON-NLS-1$
  private static final String KEY_INTERNAL_OSC = "InternalOsc"; //$NON-NLS-1$
  private static final String KEY_COMPARATORS = "Comparators"; //$NON-NLS-1$
  private static final String KEY_ADC1 = "Adc1"; //$NON-NLS-1$
  private static final String KEY_ADC2 = "Adc2"; //$NON-NLS-1$
  private static final String KEY_DAC = "Dac"; //$NON-NLS-1$
  private static final String KEY_DEBUG_INTERFACE = "DebugInterface"; //$NON-NLS-1$
  private static final String KEY_COMMS = "Communications"; //$NON-NLS-1$
  private static final String KEY_OTHER = "Other"; //$NON-NLS-1$

  /**
   * Maps each "other" button label to the raw registry values it stands for. Insertion order sets
   * both the button order and the order in which findOtherLabel searches. For example, "LCD"
   * covers five different LCD spellings.
   */
  private static Map<String, String[]> OTHER_LABEL_TO_VALUES = new LinkedHashMap<String, String[]>();
  static {
    OTHER_LABEL_TO_VALUES.put("LCD", new String[] { "128 LCD Segments", "LCD 128", "36 LCD Segments", "LCD 160", "LCD" });
    OTHER_LABEL_TO_VALUES.put("RTC", new String[] { "RTC" });
    OTHER_LABEL_TO_VALUES.put("AES", new String[] { "AES", "AES 128" });
    OTHER_LABEL_TO_VALUES.put("Low Power", new String[] { "Low Power" });
    OTHER_LABEL_TO_VALUES.put("VREF", new String[] { "Vref" });
    OTHER_LABEL_TO_VALUES.put("AEC-Q100", new String[] { "AECQ100" });
    OTHER_LABEL_TO_VALUES.put("Temp Sensor", new String[] { "TempSensor" });
    OTHER_LABEL_TO_VALUES.put("Cap Sense", new String[] { "CapSense" });
  }

  /**
   * Columns whose keys are listed here sort through LeadingNumberComparator. Every other column
   * sorts as case-insensitive text.
   */
  private static Set<String> NUMERIC_KEYS = new HashSet<String>();
  static {
    NUMERIC_KEYS.add(KEY_FLASH);
    NUMERIC_KEYS.add(KEY_MHZ);
    NUMERIC_KEYS.add(KEY_RAM);
    NUMERIC_KEYS.add(KEY_DIGIO);
    NUMERIC_KEYS.add(KEY_TIMERS);
    NUMERIC_KEYS.add(KEY_PCA);
    NUMERIC_KEYS.add(KEY_INTERNAL_OSC);
    NUMERIC_KEYS.add(KEY_COMPARATORS);
    NUMERIC_KEYS.add(KEY_ADC1);
    NUMERIC_KEYS.add(KEY_ADC2);
    NUMERIC_KEYS.add(KEY_DAC);
  }
  /**
   * Matches an optional plus-minus sign, then an integer or decimal (group 1), then any trailing
   * text. For example, "12 kB" gives "12", while "n/a" does not match at all.
   */
  private static final Pattern EXTRACT_NUMBER = Pattern.compile("[\\u00b1]?(\\d+([\\.]\\d+)?).*"); //$NON-NLS-1$

  /**
   * Column index of the name column, which is the first column added and the initial sort column.
   */
  private static final int COLUMN_FIRST = 0;

  private Font widgetFont;
  private Font labelFont;
  private ButtonBarHandler buttonBarHandler;
  private RangeScaleHandler rangeScaleHandler;
  /**
   * Maps a reworded button or scale label back to the raw registry value. It is filled by the
   * process*Values methods and read by getOriginalValue.
   */
  private Map<String, String> mapProcessedToOriginal;
  /**
   * Query passed to the registry. A key may occur in several pairs: communications adds one pair
   * per selected value and "other" adds one pair per selected label.
   */
  private List<Pair<String, Set<String>>> currentQuery;
  /**
   * Every hooked control, kept so that clearQuery can reset them all.
   */
  private Collection<Control> controls;
  /**
   * All communications bars, since one group can span several bars. Any change in one of them
   * rebuilds the query from all of them.
   */
  private Set<CButtonBar> commsControls;
  private Set<CButtonBar> otherControls;
  private TableViewer viewer;
  /**
   * Column index to value provider, filled by addColumn in creation order. Because the field is
   * static, each new composite replaces the map in its constructor.
   */
  private static Map<Integer, MCUItemValueProvider> mapColumnIdToValueProvider;

  /**
   * Pairs a query key with the function that produces an item's cell text. Both the label provider
   * and the sort comparators read it.
   */
  private abstract class MCUItemValueProvider {

    private String key;

    public MCUItemValueProvider(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }

    abstract public String getValue(IMCUItem item);
  }

  /**
   * A filter for device names. Before the table viewer performs an update, it
   * asks the filter if it should show the items.
   */
  public class ItemFilter extends ViewerFilter {

    /**
     * An empty search string matches every part number.
     */
    private String searchString = ""; //$NON-NLS-1$

    public boolean match(String text) {

      // Matches a case-insensitive substring, so "f38" matches "EFM8F38x".
      return text.toLowerCase().contains(searchString.toLowerCase());
    }

    /**
     * Filters IMCUItem elements on their part number, not on the product label shown in the name
     * column. Elements of any other type always pass.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {

      if (element instanceof IMCUItem) {
        return match(((IMCUItem) element).getPartNumber());
      }

      return true;
    }

    public void setSearchString(String pattern) {
      this.searchString = pattern;
    }
  }

  /**
   * Sort state used by updateSortDirection. createViewerComparator reads ascending once, when it
   * builds a comparator.
   */
  private int lastSortColumn = COLUMN_FIRST;
  private boolean ascending;

  private final class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      // The column index resolves to the value provider that addColumn registered under the same
      // index.
      return mapColumnIdToValueProvider.get(columnIndex).getValue((IMCUItem) element);
    }
  }

  /**
   * Listens to changes of the range scales.
   *
   */
  public class RangeScaleHandler implements CRangeScale.RangeScaleListener {
    @Override
    public void valueChanged(CRangeScale rangeScale) {
      // Forwards the changed scale so that its key's query entry is rebuilt and the table
      // refreshed.
      updateQueryFromRangeScale(rangeScale);
    }
  }

  private final class ButtonBarHandler implements CButtonBar.ButtonBarListener {
    @Override
    public void buttonChanged(CButtonBar buttonBar) {
      // Forwards the changed bar so that its key's (or key group's) query entries are rebuilt and
      // the table refreshed.
      updateQueryFromButtonBar(buttonBar);
    }
  }

  private Label matchingDevicesLabel;

  /**
   * Match count under the reset query, computed in clearQuery. It is the denominator of the
   * matching-devices text.
   */
  private int totalItems;

  private Text filterText;

  private ItemFilter nameFilter = new ItemFilter();

  /**
   * Shown only when no device matches.
   */
  private Link linkToWebsite;

  /**
   * Constructor for the parametric search composite
   * @param parent The parent composite to host this dialog
   */
  public ParametricSearchComposite(Composite parent) {
    // Fields must be set before the panes are built, because the create methods fill the font,
    // handler, map and query fields. The table is built after the panes, so the viewer is still
    // null while the range scales hook themselves, and updateTableFromQuery skips the refresh
    // until then. clearQuery runs last: it resets every control, counts totalItems and fills the
    // table.
    super(parent, SWT.NONE);

    // Buttons use an 8-point dialog font, and labels and scales use 9 points.
    int widgetFontSize = 8;
    widgetFont = FontUtils.createResizedFont(JFaceResources.getDialogFont(), widgetFontSize, SWT.NONE);
    labelFont = FontUtils.createResizedFont(JFaceResources.getDialogFont(), widgetFontSize + 1, SWT.NONE);
    buttonBarHandler = new ButtonBarHandler();
    rangeScaleHandler = new RangeScaleHandler();
    mapProcessedToOriginal = new HashMap<String, String>();
    ascending = true;
    mapColumnIdToValueProvider = new HashMap<Integer, MCUItemValueProvider>();
    controls = new ArrayList<Control>();
    initCurrentQuery();

    // Three columns hold the left pane, a vertical separator and the right pane. The filter line
    // and the table below span all three.
    GridLayoutFactory.fillDefaults().numColumns(3).spacing(15, 10).applyTo(this);

    createLeftPane(this, 240);

    Label separator = new Label(this, SWT.SEPARATOR);
    GridDataFactory.fillDefaults().grab(false, true).applyTo(separator);

    createRightPane(this);

    createFilterLine(this);

    createTable(this);

    clearQuery();

    filterText.setFocus();

    // Closing the dialog disposes its shell, which does not call dispose on this composite, so the
    // fonts are released as the composite is disposed.
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        widgetFont.dispose();
        labelFont.dispose();
      }
    });
  }

  /**
   * Lays out the match count, the website link and, at the right end, the filter field in a single
   * row.
   */
  private void createFilterLine(Composite parent) {
    Composite filterLine = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(filterLine);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(filterLine);

    matchingDevicesLabel = new Label(filterLine, SWT.NONE);
    linkToWebsite = new Link(filterLine, SWT.NONE);
    GridDataFactory.fillDefaults().indent(30, 0).applyTo(linkToWebsite);
    String url = null;
    linkToWebsite.setText(MessageFormat.format("<a href=\"\">"  //$NON-NLS-1$
        + Messages.getString("ParametricSearchComposite.weblinkText") //$NON-NLS-1$
        + "</a>", url)); //$NON-NLS-1$
    linkToWebsite.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          // The link target is looked up under the "parametric" property when clicked. If the
          // lookup throws IOException, nothing opens.
          Program.launch(LauncherViewComposite.getFromURLProperties("parametric")); //$NON-NLS-1$
        } catch (IOException e1) {
        }
      }
    });
    Composite filterbar = new Composite(filterLine, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(filterbar);
    GridLayoutFactory.swtDefaults().numColumns(3).applyTo(filterbar);
    createFilterText(filterbar);

  }

  private void createFilterText(Composite parent) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(Messages.getString("ParametricSearchComposite.labelFilterText")); //$NON-NLS-1$

    // Every edit, including programmatic setText calls, fires the modify listener and therefore
    // refilters the table.
    filterText = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
    filterText.setBackground(ColorConstants.white);
    filterText.setToolTipText(Messages.getString("ParametricSearchComposite.tooltip")); //$NON-NLS-1$
    filterText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        textChanged();
      }
    });
    GridDataFactory.swtDefaults().hint(240, SWT.DEFAULT).applyTo(filterText);

    ClearButtonCreator.createClearButton(parent, new Runnable() {
      @Override
      public void run() {
        clearText();
        filterText.setFocus();
      }
    });
  }

  /**
   *
   * Clear the filter
   */
  protected void clearText() {
    setFilterText("");//$NON-NLS-1$
    textChanged();
  }

  /**
   *
   * The filter changed, update the contents
   */
  protected void textChanged() {
    filterItems();
  }


  /**
   * Set the filter text
   *
   * @param string
   *            The string to be filtered
   */
  protected void setFilterText(String string) {
    // filterText is null until createFilterText runs, so calls made before then do nothing.
    if (filterText != null) {
      filterText.setText(string);
      selectAll();
    }
  }

  /**
   * Select the whole filter text
   */
  protected void selectAll() {
    if (filterText != null) {
      filterText.selectAll();
    }
  }

  /**
   * Filter all items
   */
  private void filterItems() {
    // Removes the filter for an empty pattern. Otherwise it updates the shared filter and installs
    // it if no filter is present. If the filter is already installed, changing its string alone
    // does not redraw the table, so the viewer is refreshed. The count shown reflects both the
    // query and the name filter.
    String pattern = filterText.getText();
    if (pattern.length() == 0) {
      viewer.removeFilter(nameFilter);
    } else {
      nameFilter.setSearchString(pattern);
      if (viewer.getFilters().length == 0) {
        viewer.addFilter(nameFilter);
      } else {
        viewer.refresh();
      }
    }

    updateMatchingDevicesLabel(viewer.getTable().getItemCount());
  }

  /**
   * Column order is significant: addColumn uses the map size as the id, so the providers
   * registered here line up with the table's column indexes.
   */
  private void createTable(Composite parent) {
    Composite pane = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().span(3, 1).grab(true, true).applyTo(pane);
    GridLayoutFactory.fillDefaults().applyTo(pane);
    viewer = new TableViewer(pane,
        SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
    viewer.setContentProvider(new ArrayContentProvider());
    viewer.setLabelProvider(new TableLabelProvider());

    // Keep the table width in sync with the width of this composite
    addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        Control composite = (Control) e.widget;
        int compositeWidth = composite.getSize().x;
        Point tableSize = viewer.getControl().getSize();
        tableSize.x = compositeWidth;
        viewer.getControl().setSize(tableSize);
      }
    });

    Table table = viewer.getTable();
    // The name column displays the product label, so sorting it compares labels and not raw part
    // numbers.
    TableColumn nameColumn = addColumn(table, TITLE_NAME, SWT.LEFT, new MCUItemValueProvider(KEY_PART) {
      @Override
      public String getValue(IMCUItem item) {
        return ProductInfoUtils.getProductLabel(item);
      }
    });

    addColumn(table, TITLE_SHORT_MCU, SWT.LEFT, new MCUItemValueProvider(KEY_MCU_CORE) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getMcuCore();
      }
    });
    addColumn(table, TITLE_FLASH, SWT.RIGHT, new MCUItemValueProvider(KEY_FLASH) {
      @Override
      public String getValue(IMCUItem item) {
        String flashBytes = item.getFlashBytes();
        // Cuts the value at " kB" so the column holds just the number: both "64 kB" and "64 kB
        // OTP" become "64", which then sorts numerically.
        return flashBytes.substring(0, flashBytes.indexOf(KB_SUFFIX));
      }
    });
    addColumn(table, TITLE_MHZ, SWT.RIGHT, new MCUItemValueProvider(KEY_MHZ) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getMHz();
      }
    });
    addColumn(table, TITLE_RAM, SWT.RIGHT, new MCUItemValueProvider(KEY_RAM) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getRamBytes();
      }
    });
    addColumn(table, TITLE_SHORT_DIGIO, SWT.RIGHT, new MCUItemValueProvider(KEY_DIGIO) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getDigitalPort();
      }
    });
    addColumn(table, TITLE_PACKAGE, SWT.LEFT, new MCUItemValueProvider(KEY_PACKAGE) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getPackageType();
      }
    });
    addColumn(table, TITLE_SHORT_TIMERS, SWT.RIGHT, new MCUItemValueProvider(KEY_TIMERS) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getTimers16Bit();
      }
    });
    addColumn(table, TITLE_SHORT_PCA, SWT.RIGHT, new MCUItemValueProvider(KEY_PCA) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getPcaChannels();
      }
    });
    addColumn(table, TITLE_SHORT_INTERNAL_OSC, SWT.RIGHT, new MCUItemValueProvider(KEY_INTERNAL_OSC) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getInternalOsc();
      }
    });
    addColumn(table, TITLE_SHORT_COMPARATORS, SWT.RIGHT, new MCUItemValueProvider(KEY_COMPARATORS) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getComparators();
      }
    });
    addColumn(table, TITLE_ADC1, SWT.RIGHT, new MCUItemValueProvider(KEY_ADC1) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getAdc1();
      }
    });
    addColumn(table, TITLE_ADC2, SWT.RIGHT, new MCUItemValueProvider(KEY_ADC2) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getAdc2();
      }
    });
    addColumn(table, TITLE_DAC, SWT.RIGHT, new MCUItemValueProvider(KEY_DAC) {
      @Override
      public String getValue(IMCUItem item) {
        return item.getDac();
      }
    });
    addColumn(table, TITLE_DEBUG, SWT.LEFT, new MCUItemValueProvider(KEY_DEBUG_INTERFACE) {
      @Override
      public String getValue(IMCUItem item) {
        return getSetAsColumnValue(item.getDebugInterface());
      }
    });
    addColumn(table, TITLE_COMMS, SWT.LEFT, new MCUItemValueProvider(KEY_COMMS) {
      @Override
      public String getValue(IMCUItem item) {
        Set<String> commsValues = item.getCommunications();
         return getSetAsColumnValue(removeQuantizedDupes(commsValues));
      }

      // Keeps the largest count for each name. For example, {"UART", "2 x UART"} becomes {"2 x
      // UART"}, because UART gets max(1, 2) = 2. A count of 1 is written without a prefix. The
      // result is a HashSet, so the order in the cell text is not fixed.
      private Set<String> removeQuantizedDupes(Set<String> values) {
        Map<String, Integer> nameToQuantity = new HashMap<String, Integer>();
        for (String value : values) {
          Pair<String, Integer> nameAndQuantity = getNameAndQuantity(value);
          Integer quantity = nameToQuantity.get(nameAndQuantity.first);
          if (quantity == null || quantity < nameAndQuantity.second) {
            nameToQuantity.put(nameAndQuantity.first, nameAndQuantity.second);
          }
        }

        Set<String> newValues = new HashSet<String>();
        for (Map.Entry<String, Integer> entry : nameToQuantity.entrySet()) {
          StringBuilder sb = new StringBuilder();
          Integer quantity = entry.getValue();
          if (quantity > 1) {
            sb.append(quantity);
            sb.append(QUANTIZER);
          }
          sb.append(entry.getKey());
          newValues.add(sb.toString());
        }

        return newValues;
      }

      // "2 x UART" splits into "2" and "UART", giving quantity 2. A value without " x " keeps its
      // full text and quantity 1.
      private Pair<String, Integer> getNameAndQuantity(String value) {
        String name = value;
        String[] split = value.split(QUANTIZER);
        int quantity = 1;
        if (split.length > 1) {
          name = split[1];
          quantity = getInteger(split[0]);
        }
        return new Pair<String, Integer>(name, quantity);
      }

      // A prefix that does not parse as an integer counts as 1.
      private int getInteger(String string) {
        try {
          return Integer.parseInt(string);
        } catch (NumberFormatException e) {
          return 1;
        }
      }
    });
    addColumn(table, TITLE_OTHER, SWT.LEFT, new MCUItemValueProvider(KEY_OTHER) {
      @Override
      public String getValue(IMCUItem item) {
        return getOtherSetAsColumnValue(item.getOther());
      }
    });

    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    // The input reflects only the range-scale entries added so far. clearQuery replaces it at the
    // end of construction.
    viewer.setInput(getCurrentItems());

    // Each column is packed to the width of its header and of the rows just loaded.
    for (TableColumn column : viewer.getTable().getColumns()) {
      column.pack();
    }

    // Starts ascending on the name column, which matches the initial lastSortColumn and ascending
    // values.
    viewer.setComparator(createViewerComparator(COLUMN_FIRST));
    setColumnSorting(nameColumn, ascending);
  }

  /**
   * A null set yields a null cell. Otherwise the values are joined with ", ".
   */
  private String getSetAsColumnValue(Collection<String> strings) {
    if (strings == null) {
      return null;
    }

    return TextUtils.catenateStrings(strings.toArray(), ", "); //$NON-NLS-1$
  }

  /**
   * Several raw values can map to one label, and the LinkedHashSet keeps each label once in
   * first-seen order. For example, "LCD 128" and "LCD" produce a single "LCD".
   */
  private String getOtherSetAsColumnValue(Collection<String> strings) {
    if (strings == null) {
      return null;
    }
    // Map each value to the "other" label
    Set<String> labels = new LinkedHashSet<String>();
    for (String string : strings) {
      labels.add(findOtherLabel(string));
    }
    return TextUtils.catenateStrings(labels.toArray(), ", "); //$NON-NLS-1$
  }

  /**
   * Returns the first label whose value list contains the exact string. A value that appears in no
   * list is shown unchanged.
   */
  private String findOtherLabel(String string) {
    for (Map.Entry<String, String[]> entry : OTHER_LABEL_TO_VALUES.entrySet()) {
      if (Arrays.asList(entry.getValue()).contains(string)) {
        return entry.getKey();
      }
    }
    return string;
  }

  private TableColumn addColumn(Table table, String text, int style, final MCUItemValueProvider valueProvider) {
    // The id is the number of columns registered so far, so it equals the new column's table
    // index.
    final int id = mapColumnIdToValueProvider.size();
    mapColumnIdToValueProvider.put(id, valueProvider);
    TableColumn column = new TableColumn(table, style);
    column.setText(text);
    column.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A fresh comparator is needed on every click because each comparator fixes its direction
        // when it is created. Setting it on the viewer also triggers the re-sort.
        updateSortDirection(id);
        ViewerComparator comparator = createViewerComparator(id);
        viewer.setComparator(comparator);
        setColumnSorting((TableColumn) e.getSource(), ascending);
      }

    });

    return column;
  }

  /**
   * Set the sorting direction indicator of the given column. It is assumed, the
   * ordering is already set to this column
   * @param column The column to be set
   * @param ascending true for ascending order, false otherwise
   */
  protected void setColumnSorting(TableColumn column, boolean ascending) {
    // Only sets the header arrow. The actual ordering comes from the viewer comparator.
    Table table = viewer.getTable();
    table.setSortColumn(column);
    table.setSortDirection(ascending ? SWT.UP : SWT.DOWN);
  }


  /**
   * Toggles the sort direction if the sort column has not changed. Sets the sort
   * column index to the given index.
   */
  protected void updateSortDirection(int columnIndex) {
    // Clicking the same column flips the direction, and a new column starts ascending. Because the
    // initial column is the name column and starts ascending, the first click on Name sorts it
    // descending.
    if (lastSortColumn == columnIndex) {
      ascending = !ascending;
    } else {
      ascending = true;
      lastSortColumn = columnIndex;
    }
  }

  /**
   * Create a table comparator to sort the given column
   * <p>
   * Sort the column depending on sort direction
   * @param columnIndex The column to be sorted
   * @return A viewer comparator for this column
   */
  protected ViewerComparator createViewerComparator(int columnIndex) {
    return createViewerComparator(mapColumnIdToValueProvider.get(columnIndex));
  }

  private ViewerComparator createViewerComparator(final MCUItemValueProvider valueProvider) {
    return new ViewerComparator() {

      private LeadingNumberComparator numericComparator = new LeadingNumberComparator();
      // Captures the direction once, so a later toggle only takes effect through a new comparator.
      private int sortDirection = ascending ? 1 : -1;

      @Override
      public int compare(Viewer viewer, Object o1, Object o2) {
        String v1 = valueProvider.getValue((IMCUItem) o1);
        String v2 = valueProvider.getValue((IMCUItem) o2);
        // Both values come from the same provider, and the provider's key decides between numeric
        // and text comparison.
        if (NUMERIC_KEYS.contains(valueProvider.getKey())) {
          return numericComparator.compare(v1, v2) * sortDirection;
        } else {
          return compareStrings(v1, v2) * sortDirection;
        }
      }

    };
  }

  /**************************************************
   * Support methods
   **************************************************/
  private static int compareStrings(String first, String second) {
    // If either value is null, the pair is treated as equal. Otherwise the strings are compared
    // case-insensitively.
    if (first == null || second == null) {
      return 0;
    }
    return first.compareToIgnoreCase(second);
  }

  private Collection<IMCUItem> getCurrentItems() {
    // Queries the registry anew on every call, using the supported items and the current query.
    return IMCUItemRegistry.INSTANCE.getMatchingItems(ProductInfoUtils.getSupportedItems(), currentQuery);
  }

  private Set<Object> getValuesForKey(String key) {
    // Distinct values of one key among the items that match the current query.
    return IMCUItemRegistry.INSTANCE.getValuesForKey(getCurrentItems(), key);
  }

  private void createComms(Composite parent) {
    // Values are sorted before rewording, so the sort sees the raw " x " form.
    List<Object> values = new ArrayList<Object>(getValuesForKey(KEY_COMMS));
    sortCommsValues(values);
    processCommsValues(values);

    commsControls = new HashSet<CButtonBar>();
    // The extra 10 pixels of width let continuation bars, which have an empty title, line up with
    // the titled first bar.
    int minLabelWidth = FontUtils.getApproxWidth(parent, TITLE_COMMS.length()) + 10;

    int numberLeft = values.size();
    int count = 1;
    String title = TITLE_COMMS;
    // Splits the values into bars of at most 9 buttons. For example, 20 values give bars of 9, 9
    // and 2 under the keys "Communications", "Communications$2" and "Communications$3". Only the
    // first bar shows the title. With no values, no bar is built and commsControls stays empty.
    while (numberLeft > 0) {
      int start = values.size() - numberLeft;
      List<Object> subList = values.subList(start, start + Math.min(numberLeft, 9));
      CButtonBar buttonBar = createCheckButtonBarWithLabel(parent, 0, minLabelWidth, title, subList
          .toArray(new String[subList.size()]));
      String key = KEY_COMMS;
      if (count > 1) {
        key += "$" + count; //$NON-NLS-1$
      }
      hookButtonBar(buttonBar, key);
      numberLeft -= subList.size();
      title = ""; //$NON-NLS-1$
      ++count;
      commsControls.add(buttonBar);
    }
  }

  /**
   * Rewords each value for display and records the mapping back. For example, "2 x I2C" becomes "2
   * × I²C", and that label later maps back to "2 x I2C".
   */
  private void processCommsValues(List<Object> values) {
    List<Object> processed = new ArrayList<Object>(values.size());
    for (Object object : values) {
      String so = (String) object;
      String sp = so.replaceFirst(" x ", " \u00d7 "); // make the x symbol //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      sp = sp.replaceFirst("I2", "I\u00b2"); //$NON-NLS-1$ //$NON-NLS-2$ //superscript the 2
      processed.add(sp);
      mapProcessedToOriginal.put(sp, so);
    }

    values.clear();
    values.addAll(processed);
  }

  private void sortCommsValues(List<Object> values) {

    // Sorts by the name after the last " x ", using case-sensitive comparison. When the names are
    // equal, a plain value comes before a counted one ("UART" before "2 x UART"). Two counted
    // values compare their counts as text, so "10 x" sorts before "2 x".
    Collections.sort(values, new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        String[] s1 = getStrings(o1);
        String[] s2 = getStrings(o2);

        // sort empty arrays last
        if (s1.length <= 0 || s2.length <= 0) {
          return s2.length - s1.length;
        }

        String last1 = s1[s1.length - 1];
        String last2 = s2[s2.length - 1];
        if (last1.equals(last2)) {
          // secondary sort on preceding substrings
          if (s1.length <= 1 || s2.length <= 1) {
            return s1.length - s2.length;
          } else {
            return s1[0].compareTo(s2[0]);
          }
        } else {
          return last1.compareTo(last2);
        }
      }

      private String[] getStrings(Object o1) {
        return ((String) o1).split(" x "); //$NON-NLS-1$
      }

    });
  }

  private void createOther(Composite parent) {
    // Buttons come from the fixed label map, not from the current items, so every "other" label is
    // always offered.
    List<String> labels = new ArrayList<String>(OTHER_LABEL_TO_VALUES.keySet());
    otherControls = new HashSet<CButtonBar>();
    // Width is taken from the communications title so that these bars align with the
    // communications bars above.
    int minLabelWidth = FontUtils.getApproxWidth(parent, TITLE_COMMS.length()) + 10;

    int numberLeft = labels.size();
    int count = 1;
    String title = TITLE_OTHER;
    // Splits the labels into bars of at most 5 buttons. The 8 labels give a bar of 5 under "Other"
    // and a bar of 3 under "Other$2".
    while (numberLeft > 0) {
      int start = labels.size() - numberLeft;
      List<String> subList = labels.subList(start, start + Math.min(numberLeft, 5));
      CButtonBar buttonBar = createCheckButtonBarWithLabel(parent, 0, minLabelWidth, title, subList
          .toArray(new String[subList.size()]));
      String key = KEY_OTHER;
      if (count > 1) {
        key += "$" + count; //$NON-NLS-1$
      }
      hookButtonBar(buttonBar, key);
      numberLeft -= subList.size();
      title = ""; //$NON-NLS-1$
      ++count;
      otherControls.add(buttonBar);
    }
  }

  private void createRightPane(Composite parent) {
    // Four two-column rows pair a radio bar with an ADC, DAC or debug control. A single-column
    // bottom area then holds the package size scale, the communications bars and the "other" bars.
    Composite right = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(right);

    Composite pane = new Composite(right, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(pane);

    createTimers(pane);
    createADC1(pane);

    pane = new Composite(right, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(pane);
    createPCAChannels(pane);
    createADC2(pane);

    pane = new Composite(right, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(pane);
    createInternalOsc(pane);
    createDAC(pane);

    pane = new Composite(right, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(pane);
    createComparators(pane);
    createDebugInterface(pane);

    Composite bottom = new Composite(right, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(bottom);
    createPackageSize(bottom);
    createComms(bottom);
    createOther(bottom);
  }

  private void createTimers(Composite parent) {
    // The label width is computed from the longest title so that labels in the left-hand column
    // share one width. The control itself is at least 180 pixels wide.
    int minLabelWidth = FontUtils.getApproxWidth(parent, TITLE_TIMERS.length());
    createRadioButtonBarFromValues(parent, 180, minLabelWidth, TITLE_TIMERS, KEY_TIMERS);
  }

  private void createPCAChannels(Composite parent) {
    int minLabelWidth = FontUtils.getApproxWidth(parent, TITLE_TIMERS.length());
    createRadioButtonBarFromValues(parent, 180, minLabelWidth, TITLE_PCA, KEY_PCA);
  }

  private void createInternalOsc(Composite parent) {
    int minLabelWidth = FontUtils.getApproxWidth(parent, TITLE_TIMERS.length());
    createRadioButtonBarFromValues(parent, 180, minLabelWidth, TITLE_INTERNAL_OSC, KEY_INTERNAL_OSC);
  }

  private void createComparators(Composite parent) {
    int minLabelWidth = FontUtils.getApproxWidth(parent, TITLE_TIMERS.length());
    // Gives the comparators bar a smaller minimum control width (125) than the other left-hand
    // bars.
    createRadioButtonBarFromValues(parent, 125, minLabelWidth, TITLE_COMPARATORS, KEY_COMPARATORS);
  }

  private void createADC1(Composite parent) {
    // ADC, DAC and debug bars use no minimum widths.
    createRadioButtonBarFromValues(parent, 0, 0, TITLE_ADC1, KEY_ADC1);
  }

  private void createADC2(Composite parent) {
    createRadioButtonBarFromValues(parent, 0, 0, TITLE_ADC2, KEY_ADC2);
  }

  private void createDAC(Composite parent) {
    createRadioButtonBarFromValues(parent, 0, 0, TITLE_DAC, KEY_DAC);
  }

  private void createDebugInterface(Composite parent) {
    // The debug interface uses check buttons, so several interfaces can be selected together.
    // Timer, PCA, oscillator, comparator, ADC and DAC bars use radio buttons.
    createCheckButtonBarFromValues(parent, 0, 0, TITLE_DEBUG, KEY_DEBUG_INTERFACE);
  }

  private void createPackageSize(Composite parent) {
    // Package size has no key constant. The same literal is matched again in clearQuery.
    List<String> values = new ArrayList<String>(getSortedValuesForKey("PackageSize")); //$NON-NLS-1$
    processPackageValues(values);
    CRangeScale rangeScale = createRangeScale(parent, 100, TITLE_PACKAGE_SIZE, values.toArray(new String[values.size()]));
    hookRangeScale(rangeScale, "PackageSize"); //$NON-NLS-1$
  }

  private void processPackageValues(List<String> values) {
    List<String> processed = new ArrayList<String>(values.size());
    for (String s : values) {
      // Replaces the first "x" anywhere in the value, so "3x3 mm" is shown as "3×3 mm" and maps
      // back to "3x3 mm".
      String sp = s.replaceFirst("x", "\u00d7"); // make the x symbol //$NON-NLS-1$ //$NON-NLS-2$
      processed.add(sp);
      mapProcessedToOriginal.put(sp, s);
    }

    values.clear();
    values.addAll(processed);
  }

  /**
   * The MCU core bar comes first, followed by an empty label used as a spacer and then four range
   * scales. Each scale adds its range to the query as it is hooked, so later scales offer only
   * values from items that already pass the earlier ones.
   */
  private void createLeftPane(Composite parent, int minWidth) {
    Composite pane = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(pane);

    createMCUCore(pane, minWidth);
    Label separator = new Label(pane, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
    createFlash(pane, minWidth);
    createMHz(pane, minWidth);
    createRAM(pane, minWidth);
    createDigIO(pane, minWidth);
  }

  private void createMCUCore(Composite parent, int minWidth) {
    Set<Object> set = getValuesForKey(KEY_MCU_CORE);
    List<String> values = new ArrayList<String>(Arrays.asList(set.toArray(new String[set.size()])));
    processMCUCoreValues(values);
    // The check bar's minimum control width is the pane's minWidth, while the label gets no
    // minimum.
    CButtonBar buttonBar = createCheckButtonBarWithLabel(parent, minWidth, 0, TITLE_MCU, values
        .toArray(new String[values.size()]));
    hookButtonBar(buttonBar, KEY_MCU_CORE);
  }

  private void processMCUCoreValues(Collection<String> values) {
    List<String> processed = new ArrayList<String>(values.size());
    for (Object o : values) {
      String so = (String) o;
      // "ARM Cortex-M4" is shown as "M4". Names without the prefix keep their full text and still
      // get a map entry.
      String sp = so.replaceAll(ARM_PREFIX, ""); //$NON-NLS-1$
      processed.add(sp);
      mapProcessedToOriginal.put(sp, so);
    }

    // Sorts the shortened names in plain case-sensitive text order.
    Collections.sort(processed);
    values.clear();
    values.addAll(processed);

  }

  private void createFlash(Composite parent, int minWidth) {
    Set<Object> values = getValuesForKey(KEY_FLASH);
    // Stripping " OTP" inside the set merges "64 kB" and "64 kB OTP" into one entry. The map keeps
    // the OTP original when there is one.
    processFlashValues(values);
    List<String> list = new ArrayList<String>(Arrays.asList(values.toArray(new String[values.size()])));
    //sort as numbers
    Collections.sort(list, new LeadingNumberComparator());
    CRangeScale rangeScale = createRangeScale(parent, minWidth, TITLE_FLASH, list.toArray(new String[list.size()]));
    hookRangeScale(rangeScale, KEY_FLASH);
  }

  /**
   * The OTP original wins for a shared label in either arrival order. If the OTP value comes
   * first, a later plain put returns it and it is written back. If the plain value comes first,
   * the OTP put simply replaces it.
   */
  private void processFlashValues(Collection<Object> values) {
    List<Object> processed = new ArrayList<Object>(values.size());
    for (Object o : values) {
      String so = (String) o;
      String sp = so.replaceAll(OTP_SUFFIX, ""); //$NON-NLS-1$
      processed.add(sp);
      String previous = mapProcessedToOriginal.put(sp, so);
      if (previous != null && previous.endsWith(OTP_SUFFIX)) {
        mapProcessedToOriginal.put(sp, previous);
      }
    }

    // Refilling the collection collapses duplicates when it is a set, which is how createFlash
    // uses this method.
    values.clear();
    values.addAll(processed);
  }

  private void createMHz(Composite parent, int minWidth) {
    createRangeScaleFromValues(parent, minWidth, TITLE_MHZ, KEY_MHZ);
  }

  private void createRAM(Composite parent, int minWidth) {
    createRangeScaleFromValues(parent, minWidth, TITLE_RAM, KEY_RAM);
  }

  private void createDigIO(Composite parent, int minWidth) {
    createRangeScaleFromValues(parent, minWidth, TITLE_DIGIO, KEY_DIGIO);
  }

  private CButtonBar createRadioButtonBarFromValues(Composite parent, int minCtrlWidth, int minLabelWidth,
      String labelText, String key) {
    // Values are sorted numerically, with a text fallback. If there are no values, no bar is
    // created and the hook does nothing.
    List<String> values = new ArrayList<String>(getSortedValuesForKey(key));
    CButtonBar buttonBar = createRadioButtonBarWithLabel(parent, minCtrlWidth, minLabelWidth, labelText, values
        .toArray(new String[values.size()]));
    hookButtonBar(buttonBar, key);
    return buttonBar;
  }

  private CButtonBar createCheckButtonBarFromValues(Composite parent, int minCtrlWidth, int minLabelWidth,
      String labelText, String key) {
    List<String> values = new ArrayList<String>(getSortedValuesForKey(key));
    CButtonBar buttonBar = createCheckButtonBarWithLabel(parent, minCtrlWidth, minLabelWidth, labelText, values
        .toArray(new String[values.size()]));
    hookButtonBar(buttonBar, key);
    return buttonBar;
  }

  private CRangeScale createRangeScaleFromValues(Composite parent, int minCtrlWidth, String labelText, String key) {
    List<String> values = new ArrayList<String>(getSortedValuesForKey(key));
    CRangeScale rangeScale = createRangeScale(parent, minCtrlWidth, labelText, values
        .toArray(new String[values.size()]));
    hookRangeScale(rangeScale, key);
    return rangeScale;
  }

  private CButtonBar createRadioButtonBarWithLabel(Composite parent, int minCtrlWidth, int minLabelWidth,
      String labelText, String... buttonLabels) {
    return createButtonBarWithLabel(parent, true, minCtrlWidth, minLabelWidth, labelText, buttonLabels);
  }

  /**
   * @param key The value key
   * @return A list of sorted values
   */
  private List<String> getSortedValuesForKey(String key) {
    // Values come from items that match the current query, so they depend on which controls were
    // hooked earlier.
    Set<Object> allValues = getValuesForKey(key);
    List<String> list = new ArrayList<String>(Arrays.asList(allValues.toArray(new String[allValues.size()])));
    Collections.sort(list, new LeadingNumberComparator());
    return list;
  }

  private CButtonBar createCheckButtonBarWithLabel(Composite parent, int minCtrlWidth, int minLabelWidth,
      String labelText, String... buttonLabels) {
    return createButtonBarWithLabel(parent, false, minCtrlWidth, minLabelWidth, labelText, buttonLabels);
  }

  private CButtonBar createButtonBarWithLabel(Composite parent, boolean radio, int minCtrlWidth, int minLabelWidth,
      String labelText, String... buttonLabels) {
    // With no labels, no row is created and null is returned, which the hook methods accept.
    if (buttonLabels.length == 0) {
      return null;
    }

    Composite c = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 5).applyTo(c);
    Label label = new Label(c, SWT.NONE);
    // The label takes spare width and at least minLabelWidth pixels, which keeps titles aligned
    // across rows.
    GridDataFactory.swtDefaults().grab(true, false).minSize(minLabelWidth, 15).applyTo(label);
    label.setFont(labelFont);
    label.setText(labelText);

    CButtonBar buttonBar = new CButtonBar(c, radio ? SWT.RADIO : SWT.CHECK, minCtrlWidth);
    buttonBar.setFont(widgetFont);
    buttonBar.setLabels(buttonLabels);
    // Forces the bar's own background onto its buttons.
    buttonBar.setBackgroundMode(SWT.INHERIT_FORCE);

    return buttonBar;
  }

  private CRangeScale createRangeScale(Composite parent, int minCtrlWidth, String label, String... values) {
    // Returns null when there are no values, so no scale appears for an empty key.
    if (values.length == 0) {
      return null;
    }

    CRangeScale rangeScale = new CRangeScale(parent, label, values);
    GridDataFactory.fillDefaults().minSize(minCtrlWidth, 1).grab(true, false).applyTo(rangeScale);
    rangeScale.setFont(labelFont);

    return rangeScale;
  }

  private void hookButtonBar(CButtonBar buttonBar, String key) {
    if (buttonBar == null) {
      return;
    }

    // Registers the bar for clearQuery and stores its key for the update methods. Unlike a range
    // scale, a bar adds nothing to the query until the user selects something.
    controls.add(buttonBar);
    buttonBar.setData(key);
    buttonBar.addButtonBarListener(buttonBarHandler);
  }

  private void hookRangeScale(CRangeScale rangeScale, String key) {
    if (rangeScale == null) {
      return;
    }

    controls.add(rangeScale);
    rangeScale.setData(key);
    rangeScale.addRangeScaleListener(rangeScaleHandler);
    // Applies the scale's current range to the query right away. This is what narrows the values
    // offered to controls built later.
    updateQueryFromRangeScale(rangeScale);
  }

  /**
   * Get the value of the given label.
   * <p>
   * If
   * <ul>
   * <li>a map entry exist, the mapped original value is returned</li>
   * <li>no map entry exist, the label is taken as value
   * </ul>
   * @param label The label you want the value for
   * @return The value as described above
   */
  private String getOriginalValue(String label) {
    String value = mapProcessedToOriginal.get(label);
    return value != null ? value : label;
  }

  private Set<String> getValuesFromRangeScale(CRangeScale rangeScale) {
    Set<String> values = new HashSet<String>();
    // With greaterThan, the range runs from the selected index to the end. Otherwise it runs from
    // the start up to and including the selection. For example, with "8 kB", "16 kB", "32 kB", "64
    // kB" and index 1, greaterThan gives 16, 32 and 64, and the other direction gives 8 and 16.
    int selectedIndex = rangeScale.getSelection();
    boolean greaterThan = rangeScale.isGreaterThan();

    List<String> allLabels = Arrays.asList(rangeScale.getValues());

    int from = greaterThan ? selectedIndex : 0;
    int to = greaterThan ? allLabels.size() : selectedIndex + 1;
    List<String> selectedLabels = allLabels.subList(from, to);
    for (String label : selectedLabels) {
      String originalValue = getOriginalValue(label);
      values.add(originalValue);
      // for OTP values also add the value without the OTP suffix
      if (originalValue.endsWith(OTP_SUFFIX)) {
        values.add(originalValue.substring(0, originalValue.length() - OTP_SUFFIX.length()));
      }
    }

    return values;
  }

  private void updateQueryFromCommsBars() {
    // Clears every communications entry, then adds one singleton pair for each value selected in
    // any of the communications bars.
    removeKeyFromQuery(KEY_COMMS);
    for (CButtonBar buttonBar : commsControls) {
      Set<String> values = getValuesFromButtonBar(buttonBar);
      for (String value : values) {
        addItemToQuery(KEY_COMMS, Collections.singleton(value));
      }
    }
  }

  private void updateQueryFromOtherBars() {
    // Each selected label adds one pair that holds all of that label's raw values. For example,
    // "LCD" adds a set of five LCD spellings.
    removeKeyFromQuery(KEY_OTHER);
    for (CButtonBar buttonBar : otherControls) {
      Set<String> labels = getValuesFromButtonBar(buttonBar);
      for (String label : labels) {
        String[] searchValues = OTHER_LABEL_TO_VALUES.get(label);
        addItemToQuery(KEY_OTHER, new HashSet<String>(Arrays.asList(searchValues)));
      }
    }
  }

  private Set<String> getValuesFromButtonBar(CButtonBar buttonBar) {
    // get the selected items
    Set<String> values = new HashSet<String>();
    // Labels and states are parallel lists, and only checked labels are translated back to
    // registry values.
    List<String> labels = buttonBar.getLabels();
    List<Boolean> states = buttonBar.getStates();

    for (int i = 0; i < labels.size(); i++) {
      if (states.get(i)) {
        values.add(getOriginalValue(labels.get(i)));
      }
    }
    return values;
  }

  /**
   * This call back method is called when the scale changed
   * <p>
   * @param rangeScale The scale that changed
   */
  private void updateQueryFromRangeScale(CRangeScale rangeScale) {
    // Also called from hookRangeScale and clearQuery, so a scale's range enters the query without
    // any user action.
    String key = (String) rangeScale.getData();
    updateQueryFromValues(key, getValuesFromRangeScale(rangeScale));
    updateTableFromQuery();
  }

  /**
   * This call back method is called when the button bar changed
   * <p>
   * @param buttonBar The button bar that changed
   */
  private void updateQueryFromButtonBar(CButtonBar buttonBar) {
    String key = (String) buttonBar.getData();
    // Keys are matched by prefix, so "Other$2" or "Communications$3" rebuild the entries from all
    // bars of that group. Every other key replaces its own single entry.
    if (key.startsWith(KEY_OTHER)) {
      updateQueryFromOtherBars();
    } else if (key.startsWith(KEY_COMMS)) {
      updateQueryFromCommsBars();
    } else {
      updateQueryFromValues(key, getValuesFromButtonBar(buttonBar));
    }
    updateTableFromQuery();
  }

  private void updateQueryFromValues(String key, Set<String> values) {
    // remove the old entry
    removeKeyFromQuery(key);

    // An empty selection leaves the key out of the query, so that parameter no longer constrains
    // the result.
    if (!values.isEmpty()) {
      addItemToQuery(key, values);
    }
  }

  private void removeKeyFromQuery(String key) {
    // Iterates over a snapshot so that entries can be removed from the live list during the loop.
    Set<Pair<String, Set<String>>> queryCopy = new HashSet<Pair<String, Set<String>>>(currentQuery);
    for (Pair<String, Set<String>> pair : queryCopy) {
      if (pair.first.equals(key)) {
        currentQuery.remove(pair);
      }
    }
  }

  private void addItemToQuery(String key, Set<String> values) {
    currentQuery.add(new Pair<String, Set<String>>(key, values));
  }

  private void updateTableFromQuery() {
    // The viewer is null while the panes are built during construction, so query changes made then
    // only update currentQuery.
    if (viewer != null) {
      Collection<IMCUItem> currentItems = getCurrentItems();
      viewer.setInput(currentItems);
      // clear the selection so that search items are deselected
      viewer.setSelection(StructuredSelection.EMPTY);
      updateMatchingDevicesLabel(viewer.getTable().getItemCount());
    }
  }

  private void updateMatchingDevicesLabel(int count) {
    matchingDevicesLabel.setText(MessageFormat.format(Messages.getString("ParametricSearchComposite.matchingCount"), //$NON-NLS-1$
        count, totalItems));
    // The website link appears only when the count is zero.
    linkToWebsite.setVisible(count == 0);
  }

  private void initCurrentQuery() {
    currentQuery = new ArrayList<Pair<String, Set<String>>>();
  }

  public StructuredViewer getStructuredViewer() {
    return viewer;
  }

  /**
   * Clear the current query
   */
  public void clearQuery() {
    // Button bars are cleared without adding entries. Each range scale is reset and then re-adds
    // its default range, with package size reset using false for both flags and every other scale
    // using true.
    currentQuery.clear();
    for (Control control : controls) {
      if (control instanceof CButtonBar) {
        ((CButtonBar) control).clearSelection();
      } else if (control instanceof CRangeScale) {
        CRangeScale rangeScale = (CRangeScale) control;
        boolean isPackageSize = "PackageSize".equals(rangeScale.getData()); //$NON-NLS-1$
        rangeScale.clearSelection(!isPackageSize);
        rangeScale.setGreaterThan(!isPackageSize);
        updateQueryFromRangeScale(rangeScale);
      }
    }

    // Counted after the scales have re-added their defaults, so the total is the number of matches
    // under the reset controls, which can be fewer than all supported items.
    totalItems = getCurrentItems().size();
    updateTableFromQuery();
  }

  @Override
  public void dispose() {
    // The fonts were created here. The dispose listener, which runs before the children are
    // released, has disposed them already; disposing them again does nothing.
    super.dispose();

    widgetFont.dispose();
    labelFont.dispose();
  }
}
