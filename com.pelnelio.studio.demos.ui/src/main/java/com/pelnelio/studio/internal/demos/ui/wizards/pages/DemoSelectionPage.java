/*
 * Lays out the demo selection page as a vertical sash: a demo list, a description view, and a
 * bottom pane with filter radio buttons, a handler view and an options view, each registered as a
 * listener on the wizard's event channels. When the wizard reports a demo or handler change, the
 * page looks up or creates that demo's wizard node, makes it the selected node, and passes it the
 * wizard's current handler and demo. Switching filters saves the wizard's configuration under the
 * old filter and restores any saved configuration for the new one. Creating the controls also
 * starts a background scan of the demo registry, and canFinish blocks finishing while a multi-node
 * demo is selected.
 */
package com.pelnelio.studio.internal.demos.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.studio.internal.api.demos.core.Demo;
import com.pelnelio.studio.internal.api.demos.core.DemoUtils;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizardNode;
import com.pelnelio.studio.internal.api.demos.ui.util.DemoWizardConfiguration;
import com.pelnelio.studio.internal.api.demos.ui.util.DemosWizardUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;
import com.pelnelio.studio.internal.demos.ui.wizards.MultiNodeDemosWizardNode;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.views.DemoDescriptionComposite;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.views.DemoHandlerComposite;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.views.DemoListComposite;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.views.DemoOptionsComposite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A general page used for demo selection.
 * Incorporates the {@link DemoListComposite} (Top view),
 * {@link DemoDescriptionComposite} (Middle view), and
 * {@link DemoHandlerComposite} (Bottom view).
 * This page also manages the relationship between the context of an associated
 * {@link IDemosWizard} and an {@link IDemosWizardNode}.
 */
public class DemoSelectionPage extends WizardSelectionPage implements
    IDemosWizard.IDemoSelectionChangedListener, IDemosWizard.IDemoHandlerChangedListener {

  /**
   * Passed to the superclass as the page name.
   */
  public static final String PAGE_ID = "demoSelectionPage";

  private static final String TITLE = Messages.getString("DemoSelectionPage.titleSelectDemos");
  private static final String DESCRIPTION = Messages
      .getString("DemoSelectionPage.descriptionSelectDemonstration");

  // UI Views
  /** Top view displays a tree of demos and handlers */
  private DemoListComposite listComposite;
  /** Middle view displays demo description and configuration options */
  private DemoDescriptionComposite descriptionComposite;
  /** Bottom view displays each instance of the demo on a supported device */
  private DemoHandlerComposite handlerComposite;
  /** Bottom view displays configuration options specific to the demo handler instance */
  private DemoOptionsComposite optionsComposite;

  /**
   * Holds one entry per demo seen so far. The value is null for a null demo or a single-node demo,
   * so a stored null still counts as known.
   */
  Map<IDemoDescriptor, IDemosWizardNode> wizardNodes = new HashMap<IDemoDescriptor, IDemosWizardNode>();
  /**
   * Set by demoSelected and read only by canFinish.
   */
  private boolean mustConfigure = false;

  /** Saves old configurations of the wizard */
  Map<IDemoFilter, DemoWizardConfiguration> wizardConfigurationCache =
      new HashMap<IDemoFilter, DemoWizardConfiguration>();
  /**
   * Handed to Demo.registry when the background scan runs.
   */
  private Map<String, String> compatInput;

  public DemoSelectionPage(Map<String, String> compatInput) {
    super(PAGE_ID);
    setTitle(TITLE);
    setDescription(DESCRIPTION);
    this.compatInput = compatInput;
    // The registry listener is added only when DevModeUtils reports a PDE launch, and it ignores
    // events that carry no demo.
    if (DevModeUtils.isPlatformPDELaunch()) {
      Demo.registry().addRegistryListener(new IRegistryListener<IDemoDescriptor>() {
        @Override
        public void eventFired(RegistryEvent<IDemoDescriptor> event) {
          IDemoDescriptor demo = event.getObject();
          if (demo == null) {
            return;
          }

          if (DemoUtils.isMultiNodeDemo(demo)) {

          }
        }
      });
    }
  }

  /** This page owns its associated next node */
  public IDemosWizardNode getWizardNodeForDemo(IDemoDescriptor demo) {
    // Always builds a fresh node and overwrites the cached entry, so the node returned for a
    // multi-node demo may differ from the page's currently selected node.
    makeWizardNodeForDemo(demo);
    return wizardNodes.get(demo);
  }

  @Override
  public void createControl(Composite parent) {
    setControl(createPageArea(parent));
  }

  @Override
  public void demoSelected(IDemoDescriptor demo) {
    // The node must be selected before setNextWizardNodeContext, which reads getSelectedNode. For
    // example, selecting a multi-node demo makes the page complete and sets mustConfigure, so
    // canFinish returns false; selecting null makes the page incomplete and clears mustConfigure.
    updateWizardNode(demo);
    setNextWizardNodeContext(demo);
    setPageComplete(demo != null);
    mustConfigure = (demo != null && DemoUtils.isMultiNodeDemo(demo));
  }

  @Override
  public void handlerChanged(IDemoHandler handler) {
    // Pushes the new handler to the selected node together with the demo the wizard currently
    // holds.
    setNextWizardNodeContext(getSelectedDemo());
  }

  /** Maintains a map of demo wizard nodes and manages selected wizard nodes */
  private void updateWizardNode(IDemoDescriptor demo) {
    // Uses containsKey rather than a null check, so a single-node demo whose stored node is null
    // is not rebuilt on later selections.
    if (wizardNodes.containsKey(demo)) {
      IDemosWizardNode node = wizardNodes.get(demo);
      setSelectedNode(node);
      return;
    }
    IDemosWizardNode node = makeWizardNodeForDemo(demo);
    setSelectedNode(node);
  }

  /** Creates a new wizard node */
  private IDemosWizardNode makeWizardNodeForDemo(IDemoDescriptor demo) {
    IDemosWizardNode node;
    // Only multi-node demos get a node; the rest map to null, which leaves the page with no
    // selected next node.
    if (demo == null || !DemoUtils.isMultiNodeDemo(demo)) node = null;
    else node = new MultiNodeDemosWizardNode();

    wizardNodes.put(demo, node);
    return node;
  }

  /** Sets selected demo context for following wizard node */
  private void setNextWizardNodeContext(IDemoDescriptor demo) {
    // Assumes every node selected through this page is an IDemosWizardNode, which holds for the
    // nodes built in makeWizardNodeForDemo.
    IDemosWizardNode node = (IDemosWizardNode) getSelectedNode();
    if (node != null) node.setWizardContext(getDemoHandler(), demo);
  }

  /**
   * Accepts a launch context but keeps nothing from it.
   */
  public void setLaunchContext(ILaunchContext context) {
    // nothing to do
  }

  // GUI for this page
  protected Control createPageArea(Composite parent) {

    // Start scanning demos...
    scanDemos();

    // Scanning is started before the widgets are built, so the registry sync can run while the
    // page is laid out.
    Composite composite = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(composite);

    // make the three views
    SashForm sash = new SashForm(composite, SWT.VERTICAL);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
    createListComposite(sash);
    createDescriptionComposite(sash);
    createHandlerOptionsComposite(sash);
    // The sash children take weights in creation order: list 40, description 40, bottom pane 20,
    // giving each of the first two two-fifths of the height.
    sash.setWeights(new int[] {40, 40, 20});

    return composite;
  }

  /**
   * Forces the scan of installed demos
   */
  private void scanDemos() {

    // Fetch and scan for demos asynchronously.
    Job job = new Job(Messages.getString("DemoSelectionPage.jobScanningDemos")) {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        // Runs on the job's worker thread, so page creation does not wait for the sync; the job
        // reports OK whatever the registry holds.
        Demo.registry(compatInput).ensureSync();
        return Status.OK_STATUS;
      }
    };
    job.schedule();
  }

  private void createListComposite(Composite parent) {
    // The list listens for both handler and filter changes, so changing either refreshes the tree.
    listComposite = new DemoListComposite(parent, SWT.BORDER, getDemosWizard());
    applyFillDefaults(listComposite);
    // add to wizard event channel
    getDemosWizard().addDemoHandlerChangedListener(listComposite);
    getDemosWizard().addDemoFilterChangedListener(listComposite);

  }

  private void createDescriptionComposite(Composite parent) {
    descriptionComposite = new DemoDescriptionComposite(parent);
    applyFillDefaults(descriptionComposite);
    // add to wizard event channel
    getDemosWizard().addDemoSelectionChangedListener(descriptionComposite);
  }

  private void createHandlerOptionsComposite(Composite parent) {
    // The bottom pane stacks its children in one column, in the order they are created: filter
    // row, handler view, options view.
    Composite c = new Composite(parent, SWT.NONE);
    applyFillDefaults(c);

    // filter selection at the top
    createFilterSelectionComposite(c);

    // handler view
    createHandlerComposite(c);

    // options view
    createOptionsComposite(c);
  }

  private void createHandlerComposite(Composite parent) {
    // Grabs width only, so the options view below gets the spare vertical space.
    handlerComposite = new DemoHandlerComposite(parent, getDemosWizard());
    GridDataFactory.fillDefaults().grab(true, false).applyTo(handlerComposite);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(handlerComposite);
    // add to demo selection change event channel
    getDemosWizard().addDemoSelectionChangedListener(handlerComposite);
  }

  private void createOptionsComposite(Composite parent) {
    // Starts with the handler the wizard holds at creation time and is updated later through the
    // handler and selection listeners.
    optionsComposite = new DemoOptionsComposite(parent, getDemoHandler());
    applyFillDefaults(optionsComposite);
    // add to demo handler change event channel and to demo selection change event channel
    getDemosWizard().addDemoHandlerChangedListener(optionsComposite);
    getDemosWizard().addDemoSelectionChangedListener(optionsComposite);
  }

  private void createFilterSelectionComposite(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    // Four columns hold the label and up to three radio buttons in one row; a fourth filter would
    // wrap to a new row.
    GridLayoutFactory.fillDefaults().numColumns(4).applyTo(composite);
    GridDataFactory.fillDefaults().span(1, SWT.DEFAULT).applyTo(composite);

    Label demoTypeLabel = new Label(composite, SWT.NONE);
    demoTypeLabel.setText(Messages.getString("DemoSelectionPage.labelShow"));

    List<IDemoFilter> demoFilters = DemosWizardUtils.getDemoFilters();
    addFilterRadioButtons(composite, demoFilters);

  }

  private void addFilterRadioButtons(Composite composite, List<IDemoFilter> demoFilters) {
    // One radio button per filter, all sharing this composite, so selecting one deselects the
    // others.
    for (final IDemoFilter filter : demoFilters) {
      Button button = new Button(composite, SWT.RADIO);
      button.setText(filter.getLabel());
      button.setVisible(true);
      button.setEnabled(true);
      button.setToolTipText(filter.getDescription());
      button.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          // do nothing
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
          // Reselecting the already active filter does nothing, so the saved configuration is not
          // overwritten.
          if (!filter.equals(getDemosWizard().getDemoFilter())) {

            // save old selection
            IDemoFilter oldFilter = getDemosWizard().getDemoFilter();
            // The key is the filter active before the switch; it may be null if the wizard had
            // none, which HashMap accepts as a key.
            wizardConfigurationCache.put(oldFilter,
                DemosWizardUtils.makeDemoWizardConfiguration(getDemosWizard()));

            // switch context
            getDemosWizard().setDemoFilter(filter);

            // The demo is restored before the handler, matching the order in which the views react
            // to selection. A filter with no saved configuration starts with no demo selected.
            if (wizardConfigurationCache.containsKey(filter)) {
              DemoWizardConfiguration config = wizardConfigurationCache.get(filter);
              getDemosWizard().setSelectedDemo(config.getDemo());
              getDemosWizard().setDemoHandler(config.getHandler());
            } else {
              getDemosWizard().setSelectedDemo(null);
            }

          }
        }
      });

      // select the button of the current filter, or of the default filter if none is set
      String initialFilterId = getDemosWizard().getDemoFilter() != null ? getDemosWizard()
          .getDemoFilter().getId() : "selectedDeviceSingleNodeDemoFilter";

      // The initial filter id is recomputed on each pass, so once a button matches and sets the
      // wizard's filter, later passes compare against that filter. If no filter id matches, no
      // button is selected and the wizard's filter is left unchanged.
      if (filter.getId().equals(initialFilterId)) {
        getDemosWizard().setDemoFilter(filter);
        button.setSelection(true);
      }
    }
  }

  private IDemoHandler getDemoHandler() {
    return getDemosWizard().getDemoHandler();
  }

  private IDemoDescriptor getSelectedDemo() {
    return getDemosWizard().getSelectedDemo();
  }

  /**
   * Makes the composite grow in both directions and gives it a single-column grid with no margins.
   */
  private void applyFillDefaults(Composite c) {
    GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
    GridLayoutFactory.fillDefaults().applyTo(c);
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.wizard.WizardPage#getWizard()
   */
  protected IDemosWizard getDemosWizard() {
    // Throws ClassCastException if the page is added to a wizard that does not implement
    // IDemosWizard.
    return (IDemosWizard) super.getWizard();
  }

  /**
   * Returns false only while a multi-node demo is selected; with no demo, or a single-node demo,
   * it returns true.
   */
  public boolean canFinish() {
    return !mustConfigure;
  }
}
