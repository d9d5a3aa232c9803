/*
 * Shows the available updates as a tree of categories and packages, next to a release-notes
 * browser and labels for the current and new versions. setUpdatesInfo builds the lookup state: IU
 * ids, version pairs and the category-to-package map. go() then hands that map to the tree as its
 * input, so setUpdatesInfo must run before go(). Selecting a package calls updateForPackage, which
 * fills the version labels and renders release notes from the package's installable units, caching
 * the HTML per package; selecting anything else shows a hint message. Core product updates sit
 * under one synthetic package descriptor, and external IUs sit under their own string category,
 * which sorts last.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.html.HtmlDocument;
import com.pelnelio.ide.internal.api.core.html.HtmlRawData;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.releasenotes.P2ReleaseNotesReader;
import com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesFormatter;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.core.FeaturePackageDescriptor;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A {@link Composite} that displays the available updates.<br>
 * The packages are grouped by category; core product updates and external
 * components are shown as their own entries.
 */
public class UpdateInstallUpdatesComposite extends Composite implements IUpdateInstallComposite {
  private TreeViewer packageViewer;
  /**
   * Keys are EPageType values, the external components category string, or the synthetic core
   * package descriptor itself, which maps to an empty list. go() makes this map the tree's input.
   */
  private Map<Object, List<IPackageDescriptor>> categoryToPackageMap = new HashMap<Object, List<IPackageDescriptor>>();

  private Browser notesBrowser;
  
  /**
   * Synthetic descriptor created in setUpdatesInfo. fetchAssociatedIUs compares against it by
   * identity to pick the core product IUs instead of component IU ids.
   */
  private IPackageDescriptor coreComponentsPackage;

  /**
   * Stays null unless setUpdatesInfo finds external IUs. The label provider, content provider and
   * sorter compare elements to it by identity.
   */
  private String externalComponentsCategory;

  private Label currentVersionLabel;

  private Label newVersionLabel;

  /**
   * In each pair, first is the installed version and second is the update's version, as
   * updateForPackage reads them.
   */
  private Map<IPackageDescriptor, Pair<Version, Version>> packageVersionsMap
    = new HashMap<IPackageDescriptor, Pair<Version, Version>>();

  private ReleaseNotesFormatter releaseNotesFormatter;

  /**
   * Rendered release notes per package, filled on first selection and never cleared, so selecting
   * a package again skips reading and formatting its notes.
   */
  private Map<IPackageDescriptor, String> releaseNotesHtmlMap = new HashMap<IPackageDescriptor, String>();

  private PackageUpdatesInfo updatesInfo;

  /**
   * Keyed by IU id over the keys of the updates map, that is, the installed units that have an
   * update. Rebuilt on each setUpdatesInfo call.
   */
  private HashMap<String, IInstallableUnit> iuIdsToIusMap;

  /**
   * Builds the widgets only; nothing is shown until setUpdatesInfo and then go() are called.
   */
  public UpdateInstallUpdatesComposite(Composite parent, int style) {
    super(parent, style);
    GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(this);
    
    createTreeAndNotes(this);
    createEstimateWidget(this);
    
    hookEvents();
  }

  public void setWork(IPackageInstallationWork work) {
  }

  public void setFocusControl() {
    this.packageViewer.getControl().setFocus();
  }
  
  private void createTreeAndNotes(Composite parent) {
    SashForm sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
    sash.setSashWidth(12);
    sash.setBackground(sash.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

    createTree(sash);
    createNotesAndInfo(sash);
    
    // Gives the tree and the notes/info pane equal width at first.
    sash.setWeights(new int[]{50, 50});
  }

  private void createTree(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    
    Label label = new Label(composite, SWT.WRAP);
    label.setText(Messages.getString("UpdateInstallUpdatesComposite.labelPackages")); //$NON-NLS-1$
    GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
    
    this.packageViewer = new TreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
    LayoutUtils.createIndented(composite).applyTo(this.packageViewer.getTree());
    this.packageViewer.getTree().setHeaderVisible(false);
    this.packageViewer.getTree().setLinesVisible(false);
    
    // The label provider caches one scaled icon per element and owns those images; dispose
    // releases every cached image before the superclass cleanup.
    this.packageViewer.setLabelProvider(new DescribableLabelProvider(){
      
      private Map<Object, Image> images = new HashMap<Object, Image>();
      
      public void dispose() {
        // dispose of our images
        for ( Image image : this.images.values() ) {
          image.dispose();
        }
        this.images.clear();
        
        super.dispose();
      }
      
      public Image getImage(Object element) {

        // A cache hit returns the already scaled image, so each element's icon is loaded and
        // scaled at most once.
        Image image = this.images.get(element);
        if ( image != null ) {
          return image;
        }
        
        URI imgURI = null;
        if (element instanceof IPackageDescriptor) {
          IPackageDescriptor pkg = (IPackageDescriptor) element;
          imgURI = pkg.getIconUri();
        } else if (element instanceof EPageType
          || element == externalComponentsCategory) {
          // Page types and the external category string share one category icon; other elements
          // get no URI and fall back to the superclass image.
          imgURI = categoryURI;
        }
        
        ImageDescriptor desc = null;
        if ( imgURI != null ) {
          try {
            // A URI with no URL handler throws MalformedURLException, and the element then falls
            // back to the superclass image.
            desc = ImageDescriptor.createFromURL(imgURI.toURL());
          } catch (MalformedURLException e) {
            // ignore
          }
        }
        
        if ( desc != null ) {
          // we have to scale the image back to a smaller size
          image = desc.createImage();
          // Icons are scaled to 16x16. The full-size original is disposed at once, and only the
          // scaled copy is cached and later disposed.
          Image scaled = ImageUtils.scaleImage(UpdateInstallUpdatesComposite.this.getDisplay(), image, new Point(16, 16));
          image.dispose();
          
          image = scaled;
          this.images.put(element, image);
        }
        
        if ( image != null ) {
          return image;
        }

        return super.getImage(element);
      }
    });
    
    this.packageViewer.setContentProvider( new ITreeContentProvider(){

      // Any Map input replaces the lookup. go() passes categoryToPackageMap, so the tree's
      // top-level elements are that map's keys.
      @SuppressWarnings("unchecked")
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        if ( newInput instanceof Map ) {
          catToPkgs = (Map<EPageType, List<IPackageDescriptor>>) newInput;
        }
      }

      public void dispose() {
        // ignored
      }

      // Only page-type and string categories report children. Package descriptors are leaves,
      // including the synthetic core package used as a key.
      public boolean hasChildren(Object element) {
        return (element instanceof EPageType
            || element instanceof String);
      }

      // External descriptors belong under the external category string; other packages belong
      // under their page type.
      public Object getParent(Object element) {
        if ( element instanceof ExternalFeatureDescriptor ) {
          return externalComponentsCategory;
        } else if ( element instanceof IPackageDescriptor ) {
          return ((IPackageDescriptor) element).getPageType();
        } else {
          return null;
        }
      }

      private Map<EPageType, List<IPackageDescriptor>> catToPkgs
        = new HashMap<EPageType, List<IPackageDescriptor>>();
      public Object[] getElements(Object inputElement) {
        return this.catToPkgs.keySet().toArray();
      }

      public Object[] getChildren(Object parentElement) {
        // Expects parentElement to be a key of the input map, which holds for the category
        // elements returned by getElements.
        return this.catToPkgs.get(parentElement).toArray();
      }});
    
    
    this.packageViewer.setSorter(new ViewerSorter(){

      // The external category sorts after everything else. Packages sort before non-package
      // elements and among themselves by label. Page types compare in enum order, and anything
      // else uses the default sorter. Example: at top level the core package comes first, then the
      // page types, then "External Software".
      public int compare(Viewer viewer, Object e1, Object e2) {
        if ( e1 == externalComponentsCategory ) {
          return 1;
        } else if ( e2 == externalComponentsCategory ) {
          return -1;
        } else if ( e1 instanceof IPackageDescriptor
          && e2 instanceof IPackageDescriptor ) {
          return ((IPackageDescriptor) e1).getLabel().compareTo(((IPackageDescriptor) e2).getLabel());
        } else if ( e1 instanceof IPackageDescriptor ) {
          return -1;
        } else if ( e2 instanceof IPackageDescriptor ) {
          return 1;
        } else if ( e1 instanceof EPageType
          && e2 instanceof EPageType ) {
          return ((EPageType) e1).compareTo((EPageType)e2);
        } else {
          return super.compare(viewer, e1, e2);
        }
      }
      
    });
  }
  
  private void createNotesAndInfo(Composite parent) {

    final Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    
    createNotes(composite);
    createInfo(composite);
    
    // The listener removes itself on the first resize, then schedules one deep re-layout 250 ms
    // later. The disposed check covers the composite being closed before the timer fires.
    ControlListener listener = new ControlAdapter(){
      public void controlResized(ControlEvent e) {
        // only want this once
        composite.removeControlListener(this);
        
        // re-layout shortly after the first resize
        composite.getDisplay().timerExec(250, new Runnable(){
          public void run() {
            if ( ! composite.isDisposed() ) {
              composite.layout(true, true);
            }
          }});
      }};
    composite.addControlListener(listener);
  }
  
  private void createNotes(Composite composite) {
    Label label = new Label(composite, SWT.WRAP);
    label.setText(Messages.getString("UpdateInstallUpdatesComposite.labelReleaseNotes")); //$NON-NLS-1$
    GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
    
    Composite browserHolder = new Composite(composite, SWT.BORDER);
    LayoutUtils.createIndented(label).applyTo(browserHolder);
    GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(browserHolder);
    this.notesBrowser = new Browser(browserHolder, SWT.FLAT);
    // The height hint sets the browser's preferred height, and grabbing lets it follow the pane's
    // actual size.
    GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 800).grab(true, true).applyTo(this.notesBrowser);
    
    // initialize the formatter
    this.releaseNotesFormatter = new ReleaseNotesFormatter();
    // Appends to the formatter's existing CSS overrides instead of replacing them. These are the
    // same rules formatInfoMessageHTML uses, so hint messages and release notes look alike.
    this.releaseNotesFormatter.setCssOverrides(this.releaseNotesFormatter.getCssOverrides()
      + "html { min-width: 100px; margin: 0px; padding: 0px }\n"  //$NON-NLS-1$
      + "h2 { border-top: none; }\n"  //$NON-NLS-1$
      + "body { font-size: smaller };\n"  //$NON-NLS-1$
      );
    // Notes are rendered without header or footer but with a table of contents.
    this.releaseNotesFormatter.setShowHeader(false);
    this.releaseNotesFormatter.setShowFooter(false);
    this.releaseNotesFormatter.setShowTOC(true);
  }
  
  private void createInfo(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
    // A minimum height of three text rows keeps both version rows visible.
    LayoutUtils.createIndented(composite).minSize(SWT.DEFAULT, FontUtils.getRowHeight(composite) * 3).applyTo(composite);
    
    Label label = new Label(composite, SWT.WRAP);
    label.setText(Messages.getString("UpdateInstallUpdatesComposite.labelNewVersion")); //$NON-NLS-1$
    GridDataFactory.swtDefaults().grab(false, false).applyTo(label);
    this.newVersionLabel = new Label(composite, SWT.WRAP);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(this.newVersionLabel);
    
    label = new Label(composite, SWT.WRAP);
    label.setText(Messages.getString("UpdateInstallUpdatesComposite.labelCurrentVersion")); //$NON-NLS-1$
    GridDataFactory.swtDefaults().grab(false, false).applyTo(label);
    this.currentVersionLabel = new Label(composite, SWT.WRAP);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(this.currentVersionLabel);
  }
  
  private void createEstimateWidget(Composite parent) {
  }
  
  
  protected void hookEvents() {
    this.packageViewer.addSelectionChangedListener(new ISelectionChangedListener(){

      public void selectionChanged(SelectionChangedEvent event) {
        // if selected element is a package
        // then show release notes for this package
        Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();
        // Only package descriptors show notes and versions. Categories, or an empty selection
        // where getFirstElement returns null, show the hint message instead.
        if ( obj instanceof IPackageDescriptor ) {
          updateForPackage((IPackageDescriptor) obj);
        } else {
          // we have to clear it
          clearReleaseNotes();
        }
      }});
  }
  
  protected void clearReleaseNotes() {
    this.notesBrowser.setText(formatInfoMessageHTML(Messages.getString("UpdateInstallUpdatesComposite.textSeeReleaseNotes")), true); //$NON-NLS-1$
  }
  
  /**
   * A missing pair or a null version leaves the matching label blank. On a cache miss, this
   * collects the package's IUs, reads their release notes against the updates map, and formats
   * them with the effective profile timestamp. It then caches either the HTML or a "no release
   * notes" message, so the read is not repeated.
   */
  private void updateForPackage(IPackageDescriptor pkg) {
    Pair<Version, Version> versions = this.packageVersionsMap.get(pkg);
    if ( versions != null && versions.first != null ) {
      this.currentVersionLabel.setText(versions.first.toString());
    } else {
      this.currentVersionLabel.setText(""); //$NON-NLS-1$
    }
    
    if ( versions != null && versions.second != null ) {
      this.newVersionLabel.setText(versions.second.toString());
    } else {
      this.newVersionLabel.setText(""); //$NON-NLS-1$
    }
    
    String html = this.releaseNotesHtmlMap.get(pkg);
    if ( html == null ) {
      Collection<IInstallableUnit> associatedIUs = fetchAssociatedIUs(pkg);
      P2ReleaseNotesReader releaseNotes = new P2ReleaseNotesReader(associatedIUs, this.updatesInfo.getUpdatesMap(), new NullProgressMonitor());
      
      HtmlDocument doc = this.releaseNotesFormatter.createReleaseNotesHtmlDocument(
        releaseNotes,
        P2InstallerUtils.getEffectiveProfileTimestamp()
      );
      
      // An empty document is replaced by an info message, and that message is what gets cached.
      if ( doc.isEmptyText() ) {
        html = formatInfoMessageHTML(Messages.getString("UpdateInstallUpdatesComposite.textNoReleaseNotes")); //$NON-NLS-1$
      } else {
        html = doc.format();
      }
      
      this.releaseNotesHtmlMap.put(pkg, html);
    }
    this.notesBrowser.setText(html, true);
  }

  /**
   * Wraps the message in italics inside a document carrying the same CSS as the formatter
   * overrides. The string goes in as raw markup, without escaping.
   */
  private String formatInfoMessageHTML(String string) {
    HtmlDocument doc = new HtmlDocument(null);
    doc.addCSS("html { min-width: 100px; margin: 0px; padding: 0px }\n" //$NON-NLS-1$
      + "h2 { border-top: none; }\n" //$NON-NLS-1$
      + "body { font-size: smaller };\n"); //$NON-NLS-1$
    doc.body().add(new HtmlRawData("<i>" + string + "</i>")); //$NON-NLS-1$ //$NON-NLS-2$
    return doc.format();
  }

  /**
   * For the synthetic core package, returns the updated core product IUs. For any other package,
   * maps each component's IU ids through iuIdsToIusMap and skips ids that have no update. The
   * TreeSet keeps the units in natural order and drops duplicates shared by several components.
   */
  private Collection<IInstallableUnit> fetchAssociatedIUs(IPackageDescriptor pkg) {
    Collection<IInstallableUnit> ius = new TreeSet<IInstallableUnit>();
    if ( pkg != this.coreComponentsPackage ) {
      IPackageComponent[] components = pkg.getPackageComponents(false);
      for ( IPackageComponent comp : components ) {
        for ( String iuId : comp.getInstallableUnits() ) {
          IInstallableUnit iu = this.iuIdsToIusMap.get(iuId);
          if ( iu != null ) {
            ius.add(iu);
          }
        }
      }
    } else {
      ius.addAll(this.updatesInfo.getUpdatedCoreProductIUs());
    }
    return ius;
  }
  
  /**
   * Wraps an external IU as a package so it can appear in the tree. The provisioning agent is
   * fetched once, when the class loads. If that fails, the agent stays null and each label comes
   * from the IU's p2 name property instead.
   */
  static class ExternalFeatureDescriptor extends FeaturePackageDescriptor {
    
    private static IProvisioningAgent agent;
    static {
      try {
        agent = P2InstallerUtils.getProvisioningAgent();
      } catch (CoreException e) {
        agent = null;
      }
    }

    public ExternalFeatureDescriptor(IInstallableUnit iu) {
      super(null, iu, agent != null ? P2InstallerUtils.getLabel(agent, iu.getId(), new NullProgressMonitor()) : iu.getProperty("org.eclipse.equinox.p2.name"));
    }
    
  }

  ///////////////////////////////////////////////////////////////////////
  // IUpdateInstallComposite

  public void setUpdatesInfo(PackageUpdatesInfo updatesInfo) {
    // Rebuilds all lookup state from the given info. The tree only shows it once go() hands the
    // category map to the viewer.
    this.updatesInfo = updatesInfo;
    this.iuIdsToIusMap = new HashMap<String, IInstallableUnit>();
    for ( IInstallableUnit iu : updatesInfo.getUpdatesMap().keySet() ) {
      this.iuIdsToIusMap.put(iu.getId(), iu);
    }
    
    // create a dummy package descriptor to house the core component updates
    this.coreComponentsPackage = updatesInfo.getRegistryInfo().getPackageRegistry().createDescriptor();
    ((IWriteableDescriptor)this.coreComponentsPackage).setName("builtin.core");
    ((IWriteableDescriptor)this.coreComponentsPackage).setLabel(Messages.getString("UpdateInstallUpdatesComposite.labelSimplicityStudio")); //$NON-NLS-1$
    // Null when there is no product or no window images; the value is stored as the core package's
    // icon property.
    URI iconURI = getProductIcon();
    ((IWriteableDescriptor)this.coreComponentsPackage).setProperty("icon", iconURI);
    
    // save versions
    this.packageVersionsMap.clear();
    // Copies the registry's version pairs; pairs for external packages are added further down.
    this.packageVersionsMap.putAll(updatesInfo.getPackageVersionMap());
    
    this.categoryToPackageMap.clear();
    for ( IPackageDescriptor pkg : updatesInfo.getUpdatedPackages() ) {
      addPackage(pkg);
    }
    if ( !updatesInfo.getUpdatedCoreProductIUs().isEmpty() ) {
      // The core package becomes its own top-level key with an empty child list, through
      // addPackage's null-package case.
      addPackage(this.coreComponentsPackage, null);
    }
    if ( !updatesInfo.getUpdatedExternalIUs().isEmpty() ) {
      this.externalComponentsCategory = "External Software";
      // add external IUs here
      for ( IInstallableUnit iu : updatesInfo.getUpdatedExternalIUs() ) {
        ExternalFeatureDescriptor pkg = new ExternalFeatureDescriptor(iu);
        
        // The updates map goes from an installed IU to its update. An external IU with no entry is
        // logged and left out of the tree.
        IInstallableUnit newIU = updatesInfo.getUpdatesMap().get(iu);
        if ( newIU == null ) {
          // it's an error
          Activator.reporter.logError("unexpected update for " + iu);
          continue;
        }
        
        addPackage(this.externalComponentsCategory, pkg);
        // Installed version first and offered version second; for example, 1.2.0 installed and
        // 1.3.0 offered fill the current and new labels with those values.
        this.packageVersionsMap.put(pkg, new Pair<Version, Version>(iu.getVersion(), newIU.getVersion()));
      }
    }
  }
  
  /**
   * Takes the first comma-separated entry of the product's windowImages property and resolves it;
   * for example, "icons/a16.png,icons/a32.png" gives "icons/a16.png". Returns null when there is
   * no product or no such property.
   */
  private URI getProductIcon() {
    // attempt to extract the icon from the active product
    IProduct product = Platform.getProduct();
    if (product != null) {
      // get windowImages for the icons
      String windowImages = product.getProperty("windowImages");
      if ( windowImages == null ) {
        return null;
      }
      String[] items = windowImages.split(",");
      if ( items.length != 0 ) {
        // get first
        return resolveImagePath(product, items[0]);
      }
    }
    
    return null;
  }
  
  /**
   * An item that parses as a URL is used as is. Anything else, such as "icons/a16.png", throws
   * MalformedURLException for lack of a protocol and becomes
   * "platform:/plugin/<bundle>/icons/a16.png", relative to the product's defining bundle.
   */
  private URI resolveImagePath(IProduct product, String item) {
    try {
      URL url = new URL(item);
      if ( url.getProtocol() != null ) {
        // it's an absolute URL, we'll use it as-is
        return url.toURI();
      }
    } catch (MalformedURLException | URISyntaxException ignored) {}
    
    // it's not a URL, we assume it's relative to the product's defining bundle
    return URI.create("platform:/plugin/" + product.getDefiningBundle().getSymbolicName() + "/" + item);
  }

  /**
   * Packages with no page type are filed under EPageType.OTHER.
   */
  protected void addPackage(IPackageDescriptor pkg) {
    EPageType page = pkg.getPageType();
    if ( page == null ) {
      page = EPageType.OTHER;
    }
    addPackage(page, pkg);
  }
  
  /**
   * Creates the category's list on first use. A null package only registers the key, which is how
   * the core package appears with no children.
   */
  protected void addPackage(Object parent, IPackageDescriptor pkg) {
    // add it to the map of categories
    List<IPackageDescriptor> pkgs = this.categoryToPackageMap.get(parent);
    if ( pkgs == null ) {
      pkgs = new ArrayList<IPackageDescriptor>();
      this.categoryToPackageMap.put(parent, pkgs);
    }
    if ( pkg != null ) {
      pkgs.add(pkg);
    }
  }

  /**
   * Must follow setUpdatesInfo. Expands two levels so categories show their packages, and starts
   * the notes pane on the hint message.
   */
  public void go() {
    this.packageViewer.setInput(this.categoryToPackageMap);
    this.packageViewer.expandToLevel(2);
    clearReleaseNotes();
  }
  
  public void updateForReview() {
    // nothing in this panel
  }
  
  public String getItemText() {
    // The total update count from the info is formatted into the item's label text.
    int count = this.updatesInfo.getUpdatesCount();
    return MessageFormat.format(Messages.getString("UpdateInstallUpdatesComposite.labelUpdatedSoftware"), count); //$NON-NLS-1$
  }

  public void applyUpdates(CoreInstaller installer,
      IPackageInstallationWork installerWork) throws CoreException {
    // Installation is delegated entirely to the updates info, which applies itself to the
    // installer.
    this.updatesInfo.applyTo(installer);
  }
}
