/*
 * First installer wizard page, listing one selectable entry per package plus a trailing custom
 * entry in a vertically scrolling list, with an install size estimate below it. Each entry is a
 * FirstTimeItem that calls back into setSelection, which deselects the other entries, records
 * either the chosen package or the custom flag, and on a change runs updatePageState. That step
 * writes the choice into the shared IPackageInstallationWork: a package is marked for INSTALL with
 * its interested categories, while custom clears the work. On first display the first entry is
 * selected, or the custom entry if custom was requested earlier.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.AbstractDiscoveryItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryResources;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

public class FirstTimeInstallPage extends WizardPage implements IWizardPage,
        IFirstTimeInstallPage
{
    /**
     * Sorted in place by the constructor, so the caller's array is reordered as well.
     */
    private IPackageDescriptor[] pkgs;
    /**
     * Every entry in display order, package items first and the custom item last; handleResize and
     * setSelection both walk this list.
     */
    private List<FirstTimeItem> radios = new ArrayList<FirstTimeItem>();
    private DiscoveryResources discoveryResources;
    private IPackageDescriptor selectedPackage;
    private boolean isCustom;
    private FirstTimeItem customItem;
    /**
     * Limits the default selection to the first time the page becomes visible, so coming back to
     * the page keeps the user's choice.
     */
    private boolean hasSetDefault;
    private IPackageInstallationWork work;
    private InstallSizeEstimator estimator;

    protected FirstTimeInstallPage(IPackageInstallationWork work, IPackageDescriptor[] pkgs, InstallSizeEstimator estimator)
    {
        super("first", Messages.getString("FirstTimeInstallPage.titleChooseInstallation"), null); //$NON-NLS-1$ //$NON-NLS-2$
        this.work = work;
        this.pkgs = pkgs;
        // the full installation package is always listed first
        Arrays.sort(pkgs, new Comparator<IPackageDescriptor>()
                {
                @Override
                public int compare(IPackageDescriptor p1, IPackageDescriptor p2)
                {
                    if ("package.full".equals(p1.getId())) //$NON-NLS-1$
                    {
                        return -1;
                    }
                    else if ("package.full".equals(p2.getId())) //$NON-NLS-1$
                    {
                        return 1;
                    }
                    else
                    {
                        return p1.getLabel().compareTo(p2.getLabel());
                    }
                }
            });
        this.estimator = estimator;
        setMessage(Messages.getString("FirstTimeInstallPage.messageSelectOptionForInstallation")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        // Created before the entries, because every item takes its fonts and icon images from
        // these resources.
        discoveryResources = new DiscoveryResources(parent.getDisplay());
        Composite buttons = createRadioButtons(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(buttons);
        Composite estimate = createSizeEstimate(composite);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(estimate);
        setControl(composite);
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            // Runs before the default is applied; if selecting the default changes the choice,
            // setSelection runs updatePageState again.
            updatePageState();
            if (!hasSetDefault)
            {
                if (!isCustom)
                {
                    if (radios.size() > 0)
                    {
                        radios.get(0).setSelection(true);
                    }
                }
                else
                {
                    // Reached when setCustom(true) was called before the page was first shown.
                    customItem.setSelection(true);
                }
                hasSetDefault = true;
            }
        }
    }

    private Composite createRadioButtons(Composite parent)
    {
        ScrolledComposite sgroup = new ScrolledComposite(parent, SWT.BORDER
                | SWT.V_SCROLL);
        sgroup.setBackground(ColorConstants.listBackground);
        // Listeners are hooked before any content exists, so the resize handler first fires only
        // on later size changes; the explicit handleResize call below covers the initial sizing.
        hookScrolledComposite(sgroup);

        Composite group = new Composite(sgroup, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(group);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
        sgroup.setContent(group);
        group.setBackground(ColorConstants.listBackground);
        // INHERIT_FORCE makes the entries' labels take on the list background instead of their own
        // defaults.
        group.setBackgroundMode(SWT.INHERIT_FORCE);
        PackageDiscoverySource source = new PackageDiscoverySource();
        for (final IPackageDescriptor pkg : pkgs)
        {
            Control button = createRadioButtonFor(group, source, pkg);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
        }

        customItem = new FirstTimeItem(group, 2, discoveryResources, new SameShellProvider(parent), Messages.getString("FirstTimeInstallPage.labelCustom"), //$NON-NLS-1$
                Messages.getString("FirstTimeInstallPage.labelSelectPackages"), //$NON-NLS-1$
                Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", "images/icon_custom.png" //$NON-NLS-1$ //$NON-NLS-2$
                ).createImage(), this);
        // A height hint of six text rows gives the custom entry a fixed height, independent of how
        // its description wraps.
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, FontUtils.getRowHeight(group) * 6).applyTo(
            customItem);
        radios.add(customItem);
        // The custom item must already be in radios so that this initial pass also sets its
        // description width.
        handleResize(sgroup);

        group.addMouseWheelListener(new MouseWheelListener()
        {
            @Override
            public void mouseScrolled(MouseEvent e)
            {
                // A positive wheel count (scrolling up) pages backward; any other count pages
                // forward, matching the scroller's own wheel handling.
                sgroup.traverse(e.count > 0 ? SWT.TRAVERSE_PAGE_PREVIOUS
                        : SWT.TRAVERSE_PAGE_NEXT);
            }
        });

        return sgroup;
    }

    protected void hookScrolledComposite(final ScrolledComposite scroller)
    {
        scroller.addMouseWheelListener(new MouseWheelListener()
        {
            @Override
            public void mouseScrolled(MouseEvent e)
            {
                scroller.traverse(e.count > 0 ? SWT.TRAVERSE_PAGE_PREVIOUS
                        : SWT.TRAVERSE_PAGE_NEXT);
            }
        });

        scroller.addControlListener(new ControlAdapter()
        {
            @Override
            public void controlResized(ControlEvent e)
            {
                handleResize((ScrolledComposite) e.widget);
            }
        });
    }

    private void handleResize(ScrolledComposite scroller)
    {
        ScrollBar bar = scroller.getVerticalBar();
        if (bar != null)
        {
            // The page step is a quarter of the scroll range plus one: a maximum of 400 gives 101,
            // and the added one keeps the step at 1 when the maximum is below 4.
            bar.setPageIncrement(1 + bar.getMaximum() / 4);
            bar.setIncrement(5);
        }
        for (FirstTimeItem item : radios)
        {
            // Description labels wrap at the viewport width, so the preferred height computed next
            // matches what is actually visible.
            item.setContentWidth(scroller.getClientArea().width);
        }
        Point sz = scroller.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Width is pinned to the client area plus the scrollbar width while the height keeps its
        // preferred value, so the list scrolls only vertically.
        sz.x = scroller.getClientArea().width + bar.getSize().x;
        scroller.getContent().setSize(sz);
    }

    private Control createRadioButtonFor(Composite parent, PackageDiscoverySource source, IPackageDescriptor pkg)
    {
        CatalogItem item = PackageDiscoveryStrategy.createItem(source, pkg);
        // A null lookup means the registry knows no package with this id, and the entry is then
        // tagged new so it gets the new-item look.
        IPackageDescriptor old = IPackageRegistry.INSTANCE.findDescriptor(pkg.getId());
        if (old == null)
        {
            item.addTag(SLSCatalogViewer.TAG_NEW);
        }
        FirstTimeDiscoveryItem fditem = new FirstTimeDiscoveryItem(parent, SWT.NONE, discoveryResources, new SameShellProvider(parent), item, this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fditem);
        radios.add(fditem);
        return fditem;
    }

    private Composite createSizeEstimate(Composite parent)
    {
        return (Composite) estimator.createEstimateWidget(parent, SWT.NONE, false);
    }

    @Override
    public void setSelection(AbstractDiscoveryItem<?> selectedItem)
    {
        // Earlier values are kept so the page state is recomputed only on a real change; clicking
        // the already selected entry again changes nothing further.
        IPackageDescriptor oldSelection = selectedPackage;
        boolean oldCustom = isCustom;
        for (FirstTimeItem ritem : radios)
        {
            if (ritem != selectedItem)
            {
                // Deselecting does not call back into the page, so this loop cannot recurse into
                // setSelection.
                ritem.setSelection(false);
            }
        }
        if (selectedItem == customItem)
        {
            isCustom = true;
            selectedPackage = null;
        }
        else if (selectedItem instanceof FirstTimeDiscoveryItem)
        {
            CatalogItem citem = ((FirstTimeDiscoveryItem)selectedItem).getItem();
            // Relies on PackageDiscoveryStrategy.createItem having stored the package descriptor
            // as the catalog item's data; any other data type would fail this cast.
            selectedPackage = (IPackageDescriptor) citem.getData();
            isCustom = false;
        }
        // Reference comparison, which is enough because the descriptors come from the same pkgs
        // array.
        if (oldSelection != selectedPackage || oldCustom != isCustom)
        {
            updatePageState();
        }
    }

    private void updatePageState()
    {
        // Clears any earlier error first, so a valid choice removes the "Select a package"
        // message.
        setMessage(null, IMessageProvider.ERROR);
        if (selectedPackage != null || isCustom)
        {
            getWizard().getContainer().updateButtons(); 
            if (work != null)
            {
                modifyWork();
                setPageComplete(true);
            }
            else
            {
                // Without a work object, a choice is recorded but the page still cannot complete.
                setPageComplete(false);
            }
        }
        else
        {
            setMessage("Select a package", IMessageProvider.ERROR); //$NON-NLS-1$
            setPageComplete(false);
        }
    }

    private void modifyWork()
    {
        if (selectedPackage != null)
        {
            // The package's p2InterestedCategories list overrides the work's category filter, then
            // only this package is set to INSTALL through a single-entry map before setDefaults is
            // applied to the work.
            List<String> cats = (selectedPackage).gatherListProperty("p2InterestedCategories"); //$NON-NLS-1$
            work.setInterestedCategoriesOverride(cats);
            work.setWorkStates(Collections.singletonMap(selectedPackage, PackageWorkState.INSTALL));
            work.setDefaults();
        }
        else
        {
            // For custom the override and all work states are cleared, so the later customize
            // pages start from an empty selection.
            work.setInterestedCategoriesOverride(null);
            work.clear();
        }
    }

    @Override
    public boolean isCustom()
    {
        return isCustom;
    }

    @Override
    public IPackageInstallationWork getInstallerWork()
    {
        return work;
    }

    @Override
    public void proceedToNext()
    {
        if (getContainer() != null)
        {
            // Advances only when the page is complete; with no next page and an SLSWizardDialog
            // container, the wizard is finished as if Finish had been pressed.
            if (isPageComplete())
            {
                IWizardPage nextPage = getNextPage();
                if (nextPage != null)
                {
                    getContainer().showPage(nextPage);
                }
                else
                {
                    if (getContainer() instanceof SLSWizardDialog)
                    {
                        ((SLSWizardDialog)getContainer()).buttonPressed(IDialogConstants.FINISH_ID);
                    }
                }
            }
        }
    }

    @Override
    public void setCustom(boolean b)
    {
        // Only sets the flag; passing false leaves isCustom as it was.
        if (b)
        {
            isCustom = true;
        }
    }

}
