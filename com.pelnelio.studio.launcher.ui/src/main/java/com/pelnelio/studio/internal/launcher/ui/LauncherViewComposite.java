/*
 * Builds a two-pane launcher view on a sash form. The left pane is collapsible and holds a logo,
 * product information and a round collapse toggle. The right pane holds a header with logos and
 * the add/remove, update and settings tool buttons, then a current-product section, the tile area
 * and a "show all tools" checkbox. The left pane's share of the width is kept in thousandths, read
 * from instance preferences before the panes are built and written back on dispose. After
 * construction, delayed jobs run initial setup and, on a first run, open the setup wizard, while
 * an update listener moves update notices onto the UI thread to put count badges on the tool
 * buttons.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.InitialSetupUtils;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.api.ui.custom.CSashForm;
import com.pelnelio.ide.internal.api.ui.custom.SLSToolTipAdapter;
import com.pelnelio.studio.internal.api.installer.core.updates.IPackageUpdateSequenceListener;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;
import com.pelnelio.studio.internal.api.launcher.ui.ILauncherViewAccess;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Main composite for the launcher view.
 *
 */
@SuppressWarnings("restriction")
public class LauncherViewComposite extends CSashForm implements ILauncherViewAccess {

  /**
   * Preference-store key for the "show all tools" checkbox state; unlike the other keys it is
   * package visible.
   */
  static final String SHOW_ALL_TOOLS_PREF = "showAllTools";

  /**
   * Pixel width used both as the sash drag minimum and as the left pane's weight while collapsed.
   */
  private final static int LEFT_PANE_MINIMUM_WIDTH = 50;

  private static final String ICONS_SIMPLICITY_STUDIO_LOGOTYPE_PNG = "icons/simplicity_studio_logotype.png";
  private static final String ICONS_PELNELIO_LOGO_PNG = "icons/pelnelio_logo.png";
  private static final String ICON_ADD_REMOVE_NORMAL = "icons/icon_add_remove_grey.png";
  private static final String ICON_ADD_REMOVE_HOVER = "icons/icon_add_remove_black.png";
  /**
   * Badge variants are the images createImageWithNumberBadge draws counts on; the plain variants
   * are restored when a count is zero.
   */
  private static final String ICON_ADD_REMOVE_NORMAL_BADGE = "icons/icon_add_remove_grey_badge.png";
  private static final String ICON_ADD_REMOVE_HOVER_BADGE = "icons/icon_add_remove_black_badge.png";
  private static final String ICON_UPDATES_NORMAL = "icons/icon_updates_grey.png";
  private static final String ICON_UPDATES_HOVER = "icons/icon_updates_black.png";
  private static final String ICON_UPDATES_NORMAL_BADGE = "icons/icon_updates_grey_badge.png";
  private static final String ICON_UPDATES_HOVER_BADGE = "icons/icon_updates_black_badge.png";
  private static final String ICON_SETTINGS_NORMAL = "icons/icon_settings_grey.png";
  private static final String ICON_SETTINGS_HOVER = "icons/icon_settings_black.png";

  /**
   * Instance-scope preference node and key under which the left pane ratio is kept between
   * sessions.
   */
  private static final String LAUNCHER_VIEW_COMPOSITE_SETTINGS = "LauncherViewComposite.settings";
  private static final String LEFT_PANE_PM_SETTING_KEY = "leftPanePerMil";

  private LauncherComposite launcherComposite;
  private ProductInfoComposite productInfoComposite;
  private ToolItem updateButton;
  private ToolItem addRemoveButton;
  private ToolItem settingsButton;
  private SelectionListener selectionListener;
  private IPackageUpdateSequenceListener packageUpdatesListener;
  private Composite rightPane;
  private Composite leftPane;

  /**
   * Left pane share of the sash width in thousandths, e.g. 250 means a quarter; while collapsed it
   * keeps the last expanded value so expanding can restore it.
   */
  private int leftPaneRatioPerMil;
  /**
   * True only while setCollapsedLeftPane applies a collapse, so the left pane's resize listener
   * does not record the collapsed width as the new ratio.
   */
  private boolean collapsingLeftPane;
  /**
   * Whether the left pane is collapsed; also chooses which way the toggle's arrow points.
   */
  private boolean collapsedLeftPane;
  private Canvas minimizeLeftPaneControl;
  private Composite curProductSection;
  private Label curProductLabel;
  private Control rightLogoPane;
  private Button showAllToolsButton;

  /**
   * Order matters: init loads the stored ratio and builds the shared tool listener before the
   * panes exist, and the weights can only be set once both panes have been created.
   */
  public LauncherViewComposite(Composite parent) {
    super(parent, SWT.NONE);
    init();
    createLeftPane(this);
    createRightPane(this);
    setWeights(new int[] { leftPaneRatioPerMil, 1000 - leftPaneRatioPerMil });

    // create gradient background
    Point size = computeSize(SWT.DEFAULT, SWT.DEFAULT);
    Rectangle rect = new Rectangle(0, 0, size.x, size.y);
    createGradientBackground(rect);
    redraw();

    startupTasks();
  }

  /**
   * Migrates the legacy first time install flag, then returns whether the first time wizard has been completed.
   */
  private boolean hasFirstTimeWizardCompleted() {
    // The migration only ever sets the new flag to true; it never clears it.
    boolean oldPref = P2InstallerUtils.isLegacyFirstTimeInstallComplete();
    if (oldPref) {
      P2InstallerUtils.setFirstTimeInstallComplete(true);
    }
    return P2InstallerUtils.isFirstTimeInstallComplete();
  }

  private void init() {
    setSashWidth(4);

    // One listener serves all three tool items and tells them apart by identity, so it must exist
    // before createButtonPane attaches it.
    selectionListener = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // get source
        ToolItem source = (ToolItem) e.getSource();

        if (source == addRemoveButton) {
          // The wizard opens in first-time mode until the first-time install has been marked
          // complete.
          boolean firstTimeInstallRan = hasFirstTimeWizardCompleted();
          launchSetupWizard(getShell(), !firstTimeInstallRan);
        } else if (source == settingsButton) {
          // With null page and filter arguments the preferences dialog opens with no page
          // preselected.
          PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), null, null, null);
          dialog.open();
        } else if(source == updateButton) {
          // Holding Ctrl while clicking passes force = true to the update check.
          checkForUpdates((e.stateMask & SWT.CTRL) != 0);
        } else {
          // TODO dummy action
          MessageDialog.openInformation(null, "Invoked", source.getToolTipText() + " button pressed.");
        }
      }
    };

    // Children inherit the background, gradient image included, so the whole view shows one
    // continuous gradient.
    setBackgroundMode(SWT.INHERIT_FORCE);
    // Each resize rebuilds the gradient to fit the new client area.
    addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        Rectangle rect = getClientArea();
        createGradientBackground(rect);
      }
    });
    // Must run before the constructor's setWeights call, which uses the loaded ratio.
    getLeftPaneDefaults();

    // The same 50 pixels is the collapsed width, so a collapsed pane sits right at the drag limit.
    DRAG_MINIMUM = LEFT_PANE_MINIMUM_WIDTH;
  }

  /**
   * Draws a vertical gradient into a new image the size of rect and installs it as the background;
   * an empty rectangle is skipped because SWT cannot create a zero-sized image.
   */
  private void createGradientBackground(Rectangle rect) {
    if (rect.isEmpty()) {
      return;
    }

    Image newImage = new Image(getDisplay(), rect.width, rect.height);
    GC gc = new GC(newImage);
    gc.setForeground(ColorConstants.launcherGradientStart);
    gc.setBackground(ColorConstants.launcherGradientEnd);
    gc.fillGradientRectangle(0, 0, rect.width, rect.height, true);
    gc.dispose();
    // The old image is disposed only after the new one is installed, so the control never holds a
    // disposed background.
    Image oldImage = getBackgroundImage();
    setBackgroundImage(newImage);
    if (oldImage != null) {
      oldImage.dispose();
    }
  }

  private Image getPluginImage(String imageFilePath) {
    return Activator.getDefault().getPluginImage(imageFilePath);
  }

  /**
   * Nothing here runs while JUnit is running; both jobs below wait two seconds before starting.
   */
  protected void startupTasks() {
    boolean isFirstTime = !hasFirstTimeWizardCompleted();
    if (!DevModeUtils.isJUnitRunning()) {
      if (isFirstTime && !P2InstallerUtils.isP2InstallationDisabled()) {
        // launch wizard asynchronously
        UIJob job = new UIJob("Launching initial setup") {
          @Override
          public IStatus runInUIThread(IProgressMonitor monitor) {
            // If the active window shows its cool bar, it is toggled off before the first-time
            // wizard opens.
            WorkbenchWindow workbenchWindow = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (workbenchWindow != null && workbenchWindow.getCoolBarVisible()) {
              WorkbenchUtils.toggleToolbarVisibility(workbenchWindow);
            }

            launchSetupWizard(getShell(), true);
            return Status.OK_STATUS;
          }
        };
        // A system job is not shown in the progress views.
        job.setSystem(true);
        job.schedule(2000); // start this after everything else is loaded
      }

      // The callbacks may arrive off the UI thread, so each one reposts its work with asyncExec
      // before it touches the buttons.
      packageUpdatesListener = new IPackageUpdateSequenceListener() {

        @Override
        public void updatesAvailable(final PackageUpdatesInfo info) {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              decorateAddRemoveUpdates(info);
            }
          });
        }

        @Override
        public void updatesApplied(final PackageUpdatesInfo info) {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              undecorateUpdates(info);
            }
          });
        }
      };

      // On a first run the listener is built but not registered, so no badges appear during that
      // session.
      if(!isFirstTime) {
        IUpdateManager.INSTANCE.addUpdateSequenceListener(packageUpdatesListener);
      }

      // Runs ensureSetup(false) in the background, then reloads the tiles on the UI thread because
      // setup may have changed what is installed.
      Job job = new Job("Launching setup tasks") {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
          InitialSetupUtils.ensureSetup(false);
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              reloadTiles(); // reload the tiles if any updates has been performed
            }
          });

          return Status.OK_STATUS;
        }
      };
      job.setSystem(true);
      job.schedule(2000); // start this after everything else is loaded
    }
  }

  protected void checkForUpdates(boolean force) {
    InstallerUI.findAndInstallUpdates(getShell(), force);
  }

  /**
   * Only the installation-relevant part of the info is used; if it has nothing new, the buttons
   * keep their current images. The add/remove button shows the number of new packages and the
   * update button the update count, each on both its normal and hover images, and a zero count
   * restores the plain icons. For example, 3 new packages and no updates badge add/remove with 3
   * and reset the update button.
   */
  protected void decorateAddRemoveUpdates(PackageUpdatesInfo allInfo) {
    PackageUpdatesInfo info = allInfo.createInstallationRelevantInfo();
    if (!info.hasAnythingNew()) {
      return;
    }

    if (!info.getNewPackages().isEmpty()) {
      int number = info.getNewPackages().size();
      addRemoveButton.setImage(createImageWithNumberBadge(number, ICON_ADD_REMOVE_NORMAL_BADGE));
      addRemoveButton.setHotImage(createImageWithNumberBadge(number, ICON_ADD_REMOVE_HOVER_BADGE));
    } else {
      addRemoveButton.setImage(getPluginImage(ICON_ADD_REMOVE_NORMAL));
      addRemoveButton.setHotImage(getPluginImage(ICON_ADD_REMOVE_HOVER));
    }

    if (info.getUpdatesCount() > 0) {
      int number = info.getUpdatesCount();
      updateButton.setImage(createImageWithNumberBadge(number, ICON_UPDATES_NORMAL_BADGE));
      updateButton.setHotImage(createImageWithNumberBadge(number, ICON_UPDATES_HOVER_BADGE));
    } else {
      updateButton.setImage(getPluginImage(ICON_UPDATES_NORMAL));
      updateButton.setHotImage(getPluginImage(ICON_UPDATES_HOVER));
    }

    // The tooltip is anchored to the update button's bounds inside its own toolbar.
    if (info.hasAnythingNew() || info.hasAnyUpdates()) {
      InstallerUI.showUpdatesAvailableTooltip(info, updateButton.getParent(), updateButton.getBounds(),
          Messages.getString("LauncherViewComposite.tooltipShowUpdates"), //$NON-NLS-1$
          new SLSToolTipAdapter());
    }
  }

  /**
   * Only the update button is reset; the add/remove badge stays until the next decoration.
   */
  protected void undecorateUpdates(PackageUpdatesInfo info) {
    updateButton.setImage(getPluginImage(ICON_UPDATES_NORMAL));
    updateButton.setHotImage(getPluginImage(ICON_UPDATES_HOVER));
  }

  /**
   * Three columns: the right-hand logo (hidden and excluded from layout until the left pane
   * collapses), the logotype, and the tool buttons, with an 18-pixel right margin.
   */
  private void createRightHeaderPane(Composite parent) {
    Composite headerPane = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(headerPane);
    GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(0, 18, 0, 0).applyTo(headerPane);

    rightLogoPane = createLogoPane(headerPane, ICONS_PELNELIO_LOGO_PNG, new Point(18, 18), "home");
    setRightLogoVisible(false);
    createLogoPane(headerPane, ICONS_SIMPLICITY_STUDIO_LOGOTYPE_PNG, new Point(22, 28), "studio");
    createButtonPane(headerPane);
  }

  /**
   * Setting exclude as well as visibility also removes the space the logo would take. The change
   * takes effect at the next layout, which setLeftContentVisible triggers.
   */
  private void setRightLogoVisible(boolean visible) {
    rightLogoPane.setVisible(visible);
    GridData gd = (GridData)rightLogoPane.getLayoutData();
    gd.exclude = !visible;
  }

  /**
   * Returns the wrapper composite rather than the canvas, because setRightLogoVisible edits the
   * wrapper's GridData. The wrapper has a 74-pixel height hint. The canvas is sized to the image
   * plus the indent so the offset image is not clipped; a 100x40 image with indent (18, 18) gets a
   * 118x58 hint. A click opens the URL stored under urlId.
   */
  private Control createLogoPane(Composite headerPane, String imagePath, final Point indent, final String urlId) {
    Composite logoComposite = new Composite(headerPane, SWT.NONE);
    GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 74).grab(true, false).align(SWT.FILL, SWT.CENTER)
        .applyTo(logoComposite);
    GridLayoutFactory.fillDefaults().applyTo(logoComposite);

    // create canvas containing the image
    final Image logo = getPluginImage(imagePath);
    // Drawing sits in drawBackground and the paint listener calls it with the client area, so the
    // logo is painted at the indent offset from the canvas origin.
    final Canvas logoPane = new Canvas(logoComposite, SWT.DOUBLE_BUFFERED) {
      @Override
      public void drawBackground(GC gc, int x, int y, int width, int height) {
        gc.setAdvanced(true);
        gc.setAntialias(SWT.ON);
        gc.drawImage(logo, x + indent.x, y + indent.y);
      }
    };
    GridDataFactory.fillDefaults().hint(logo.getBounds().width + indent.x, logo.getBounds().height + indent.y)
        .applyTo(logoPane);
    logoPane.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        Rectangle r = logoPane.getClientArea();
        logoPane.drawBackground(e.gc, r.x, r.y, r.width, r.height);
      }
    });

    logoPane.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        try {
          // Program.launch hands the URL to the system's associated program; a failure to read the
          // properties file is only logged.
          Program.launch(getFromURLProperties(urlId));
        } catch (IOException x) {
          Activator.reporter.logError("Could not open urls.properties file", x);
        }
      }
    });
    logoPane.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

    return logoComposite;
  }

  /**
   * Reads launch_items/urls.properties from this bundle on every call, with no path substitution.
   * The stream is closed by try-with-resources, and a key that is absent yields null.
   */
  public static String getFromURLProperties(String key) throws IOException {
    Properties properties = new Properties();
    try (InputStream is =
        FileLocator.openStream(Activator.getDefault().getBundle(), new Path("launch_items").append("urls.properties"),
            false)) {
      properties.load(is);
    }
    return properties.getProperty(key);
  }

  /**
   * Draws the count onto the image returned for the badge path and returns that image. The badge
   * area is the image's top-left quarter, and counts above 99 use a 6-point font instead of 8 so
   * that three digits fit.
   */
  private Image createImageWithNumberBadge(int number, String imageFilePath) {
    Image image = getPluginImage(imageFilePath);

    Rectangle bounds = image.getBounds();
    Point badgeSize = new Point(bounds.width / 2, bounds.height / 2);

    GC gc = new GC(image);
    Font font =
        FontUtils.createResizedFont(JFaceResources.getBannerFont(), number > 99 ? 6 : 8, SWT.BOLD);
    gc.setFont(font);
    gc.setBackground(ColorConstants.red);
    gc.setForeground(ColorConstants.white);

    // Caps the text at three digits, so 1500 is drawn as 999.
    if (number > 999) { // safeguard
      number = 999;
    }
    String string = String.valueOf(number);
    Point extent = gc.textExtent(string);
    // Centres the text in the badge quarter, shifted one pixel right and down. For a 16x16 icon
    // the quarter is 8x8, and text 5 wide and 9 high lands at x = 1 + 3/2 = 2 and y = 1 + (-1)/2 =
    // 1, since integer division truncates toward zero. This drawString form is opaque, so the red
    // background fills the text box.
    gc.drawString(string, 1 + (badgeSize.x - extent.x) / 2, 1 + (badgeSize.y - extent.y) / 2);

    // The resized font is created in this method, so it is disposed here once drawing is finished,
    // together with the GC.
    font.dispose();
    gc.dispose();

    return image;
  }

  @Override
  public void reloadTiles() {
    // Guards against a call arriving before the tile composite exists.
    if(launcherComposite != null) {
      launcherComposite.reload();
    }
  }

  /**
   * The three buttons are laid out in a row in this order. Each shares selectionListener, which
   * compares sources against these fields, so the fields must be assigned before any click.
   */
  private void createButtonPane(Composite parent) {
    Composite buttonPane = new Composite(parent, SWT.NONE);
    GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).indent(0, 18).applyTo(buttonPane);
    RowLayoutFactory.swtDefaults().spacing(3).applyTo(buttonPane);

    addRemoveButton =
        createImageButton(buttonPane, ICON_ADD_REMOVE_NORMAL, ICON_ADD_REMOVE_HOVER,
            Messages.getString("LauncherViewComposite.buttonAddRemovePackage")); //$NON-NLS-1$
    addRemoveButton.addSelectionListener(selectionListener);

    updateButton =
        createImageButton(buttonPane, ICON_UPDATES_NORMAL, ICON_UPDATES_HOVER,
            Messages.getString("LauncherViewComposite.buttonUpdateSoftware")); //$NON-NLS-1$
    updateButton.addSelectionListener(selectionListener);

    settingsButton =
        createImageButton(buttonPane, ICON_SETTINGS_NORMAL, ICON_SETTINGS_HOVER,
            Messages.getString("LauncherViewComposite.buttonSetting")); //$NON-NLS-1$
    settingsButton.addSelectionListener(selectionListener);
  }

  private ToolItem createImageButton(Composite parent, String imageFilePath, String hotImageFilePath,
      String tooltipText) {
    // Each item sits in its own flat toolbar. The hand cursor is created here rather than taken
    // from the system, so it is disposed together with the toolbar.
    ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
    final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
    toolBar.setCursor(cursor);
    toolBar.addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        cursor.dispose();
      }
    });

    ToolItem item = new ToolItem(toolBar, SWT.PUSH);
    item.setImage(getPluginImage(imageFilePath));
    item.setHotImage(getPluginImage(hotImageFilePath));
    item.setToolTipText(tooltipText);
    return item;
  }

  /**
   * Fixed 248-pixel width hint, with children stacked 10 pixels apart: logo, product info,
   * collapse toggle.
   */
  private void createLeftPane(Composite parent) {
    leftPane = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().hint(248, SWT.DEFAULT).applyTo(leftPane);
    GridLayoutFactory.fillDefaults().spacing(0, 10).extendedMargins(10, 10, 0, 0).applyTo(leftPane);
    createLogoPane(leftPane, ICONS_PELNELIO_LOGO_PNG, new Point(18, 18), "home");
    productInfoComposite = new ProductInfoComposite(leftPane, this);
    createMinimizeLeftPaneControl(leftPane);
    // Keeps leftPaneRatioPerMil in step with sash drags. While collapsed the ratio stays frozen
    // unless the pane is dragged wider than it. With a stored 250, dragging to 260 shows the
    // content again and records 260, while dragging to 200 leaves it collapsed.
    leftPane.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        if(!collapsingLeftPane) {
          // detect if left pane has been expanded beyond its stored ratio after having collapsed
          if(collapsedLeftPane && getLeftPanePerMil() > leftPaneRatioPerMil) {
            collapsedLeftPane = false;
            setLeftContentVisible(true);
          }
          if(!collapsedLeftPane) {
            setLeftPanePerMil();
          }
        }
      }
    });
  }

  private void setLeftPanePerMil() {
    leftPaneRatioPerMil = getLeftPanePerMil();
  }

  /**
   * Current left share in thousandths from the sash weights, using integer division; weights {300,
   * 900} give 300000 / 1200 = 250.
   */
  private int getLeftPanePerMil() {
    int[] weights = getWeights();
    return (weights[0] * 1000) / (weights[0] + weights[1]);
  }

  /**
   * A canvas that draws a circle with a chevron inside near its right edge; clicking it toggles
   * the collapse.
   */
  private void createMinimizeLeftPaneControl(Composite parent) {

    minimizeLeftPaneControl = new Canvas(parent, SWT.PUSH) {
      @Override
      public void drawBackground(GC gc, int x, int y, int width, int height) {
        super.drawBackground(gc, x, y, width, height);
        gc.setForeground(ColorConstants.launcherSashBackground);
        gc.setAntialias(SWT.ON);
        drawCircle(gc, x, y, width, height);
        drawArrow(gc, x, y, width, height, collapsedLeftPane);
      }

      // With the 30-pixel height hint: d = 10, r = 5 and r/√2 ≈ 3.54. After truncation this gives
      // start (0,5), top (8,8) and bottom (8,1), a chevron pointing left. When collapsed,
      // mirroring x around d puts the start at x 10 and both ends at x 2, so it points right. The
      // origin is d + 10 pixels in from the right edge and 6 pixels down.
      private void drawArrow(GC gc, int x, int y, int width, int height, boolean right) {
        final double d = height - 20;
        x = (int) (x + (width - d - 10));
        y += 6;
        gc.setLineWidth(3);
        gc.setLineCap(SWT.CAP_ROUND);

        double r = d / 2;
        double rdivsqrt2 = r / Math.sqrt(2.0);
        Point start = new Point(0, (int) r);
        Point top = new Point((int) (r + rdivsqrt2), (int) (r + rdivsqrt2));
        Point bottom = new Point((int) (r + rdivsqrt2), (int) (r - rdivsqrt2));

        if (right) {
          start.x = (int) d - start.x;
          top.x = (int) d - top.x;
          bottom.x = (int) d - bottom.x;
        }

        gc.drawLine(x + start.x, y + start.y, x + top.x, y + top.y);
        gc.drawLine(x + start.x, y + start.y, x + bottom.x, y + bottom.y);
      }

      // With height 30 the circle is 20 pixels across, spanning width-25 to width-5 and y 1 to 21.
      // Its centre, width-15, matches the chevron's horizontal span of width-20 to width-10.
      private void drawCircle(GC gc, int x, int y, int width, int height) {
        int d = height - 10;
        x = (int) (x + width - d - 5);
        y++;
        gc.setLineWidth(2);
        gc.drawOval(x, y, d, d);
      }
    };
    GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 30).grab(true, false).applyTo(minimizeLeftPaneControl);
    minimizeLeftPaneControl.addPaintListener(ProductInfoUIUtils.getCanvasBackgroundPainter());
    minimizeLeftPaneControl.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
    minimizeLeftPaneControl.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        setCollapsedLeftPane(!collapsedLeftPane);
      }
    });
  }

  /**
   * Collapsing sets pixel weights: 50 for the left pane and the rest for the right. Expanding
   * restores the stored ratio; a width of 1200 with ratio 250 gives 300 and 900.
   * collapsingLeftPane is true only during a collapse, so on expand the resize listener runs and
   * records the restored share.
   */
  private void setCollapsedLeftPane(boolean collapsed) {
    collapsingLeftPane = collapsed;
    Point size = getSize();
    collapsedLeftPane = collapsed;
    int expandedLeftPaneWidth = size.x * leftPaneRatioPerMil / 1000;
      int leftPaneSize =  collapsedLeftPane ?
        LEFT_PANE_MINIMUM_WIDTH : expandedLeftPaneWidth;
      setLeftContentVisible(!collapsedLeftPane);
      productInfoComposite.setVisible(!collapsedLeftPane);
    setWeights(new int[] { leftPaneSize, size.x - leftPaneSize });
    collapsingLeftPane = false;
  }

  /**
   * Hides or shows each left child except the exempt ones, then sets the right-hand logo to the
   * opposite state. The current-product section appears only while collapsed, and only once a
   * product label has been set. The deep layout applies the changed exclude flags.
   */
  private void setLeftContentVisible(boolean visible) {
    for (Control child : leftPane.getChildren()) {
      if (!excludeFromSetLeftContentVisible(child)) {
        child.setVisible(visible);
      }
    }

    setRightLogoVisible(!visible);

    if(!curProductLabel.getText().isEmpty()) {
      GridData gd = (GridData)curProductSection.getLayoutData();
      gd.exclude = visible;
      curProductSection.setVisible(!visible);
    }
    layout(true, true);
  }

  /**
   * Rebuilds the exempt set on each call. The toggle is always exempt, so a collapsed pane can
   * still be expanded.
   */
  private boolean excludeFromSetLeftContentVisible(Control child) {
    Set<Control> excluded = new HashSet<Control>(productInfoComposite.getExcludedControlsFromVisibilityChange());
    excluded.add(minimizeLeftPaneControl);
    return excluded.contains(child);
  }

  /**
   * Top to bottom: header, current-product section, tiles, checkbox.
   */
  private void createRightPane(Composite parent) {
    rightPane = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(rightPane);
    GridLayoutFactory.fillDefaults().applyTo(rightPane);
    createRightHeaderPane(rightPane);
    createProductSection(rightPane);
    createLauncherComposite(rightPane);
    createShowAllToolsComposite(rightPane);
  }

  private void createLauncherComposite(Composite parent) {
    launcherComposite = new LauncherComposite(parent, this);
    GridDataFactory.fillDefaults().grab(true, true).indent(18, 0).applyTo(launcherComposite);
  }

  /**
   * The checkbox state is kept in the plug-in preference store. Toggling it saves the state, then
   * reloads the tiles through the product-info composite's access field.
   */
  private void createShowAllToolsComposite(Composite parent) {
    Composite c = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).indent(18, 0).applyTo(c);
    GridLayoutFactory.swtDefaults().applyTo(c);

    showAllToolsButton = new Button(c, SWT.CHECK);
    showAllToolsButton.setText(Messages.getString("LauncherViewComposite.labelShowAllTools"));
    showAllToolsButton.setToolTipText(Messages.getString("LauncherViewComposite.tooltipShowAllTools"));
    showAllToolsButton.setSelection(getShowAllToolsPref());
    GridDataFactory.swtDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(showAllToolsButton);
    showAllToolsButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        setShowAllToolsPref(showAllToolsButton.getSelection());
        productInfoComposite.access.reloadTiles();
      }
    });

  }

  private void setShowAllToolsPref(boolean show) {
    Activator.getDefault().getPreferenceStore().setValue(SHOW_ALL_TOOLS_PREF, show);
  }

  private boolean getShowAllToolsPref() {
    return Activator.getDefault().getPreferenceStore().getBoolean(SHOW_ALL_TOOLS_PREF);
  }

  /**
   * The section starts excluded from layout and is only revealed by setLeftContentVisible.
   */
  private void createProductSection(Composite parent) {
    Pair<Composite, Label> productNameSection = ProductInfoUIUtils.createProductNameSection(parent);
    curProductSection = productNameSection.first;
    curProductLabel = productNameSection.second;
    GridDataFactory.fillDefaults().indent(18, 0).grab(true, false).exclude(true).applyTo(curProductSection);
  }

  /**
   * The installer listener does nothing before a stage and reloads the tiles after the
   * post-install stage.
   */
  @Override
  public void launchSetupWizard(Shell shell, boolean firstTime) {
    ICoreInstallerListener listener = new ICoreInstallerListener() {

      @Override
      public void preStage(PreInstallEvent event) throws CoreException { /* nop */
      }

      @Override
      public void postStage(PostInstallEvent event) throws CoreException {
        // reload the tiles after installation
        launcherComposite.reload();
      }
    };
    InstallerUI.addRemoveSoftware(shell, firstTime, new ICoreInstallerListener[] { listener });
  }

  /**
   * Unregisters the update listener and saves the current ratio before the widgets are disposed.
   */
  @Override
  public void dispose() {
    if( packageUpdatesListener != null ) {
      IUpdateManager.INSTANCE.removeUpdateSequenceListener(packageUpdatesListener);
    }
    setLeftPaneDefaults();
    super.dispose();
  }

  /**
   * flush writes the node to its backing store; if that fails the error is logged and the ratio is
   * not kept for the next session.
   */
  private void setLeftPaneDefaults() {
    IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(LAUNCHER_VIEW_COMPOSITE_SETTINGS);
    if (preferences != null) {
      preferences.putInt(LEFT_PANE_PM_SETTING_KEY, leftPaneRatioPerMil);
      try {
        preferences.flush();
      } catch (BackingStoreException e) {
        Activator.reporter.logError("Could not store launcher defaults", e);
      }
    }
  }

  /**
   * When no ratio has been stored, the default is 250 per mil, a quarter of the width.
   */
  private void getLeftPaneDefaults() {
    IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(LAUNCHER_VIEW_COMPOSITE_SETTINGS);
    if (preferences != null) {
      leftPaneRatioPerMil = preferences.getInt(LEFT_PANE_PM_SETTING_KEY, 250);
    }
  }

  public LauncherComposite getLauncherComposite() {
    return launcherComposite;
  }

  public ProductInfoComposite getProductInfoComposite() {
    return productInfoComposite;
  }

  /**
   * Delegates to the product-info composite.
   */
  public Control getTooltipControl() {
    return getProductInfoComposite().getTooltipControl();
  }

  @Override
  public Control getControl() {
    return this;
  }

  /**
   * Each sash the form creates gets the launcher sash colour.
   */
  @Override
  protected Sash createSash() {
    Sash sash = super.createSash();
    sash.setBackground(ColorConstants.launcherSashBackground);
    return sash;
  }

  /**
   * The label's text decides whether the current-product section is shown the next time the left
   * pane's content visibility changes.
   */
  @Override
  public void setCurrentProductLabel(String label) {
    curProductLabel.setText(label);
  }
}
