/*
 * Compact discovery entry backed by a CatalogItem, built on FirstTimeItemMinimal. One constructor
 * takes the name, description and icon explicitly and, besides storing the item, only applies the
 * new-item background. The other hands the catalog item itself to the superclass and also
 * subscribes to the item's property changes, removing that subscription when the widget is
 * disposed. propertyChange posts a refresh onto the UI thread and skips it once the widget is
 * gone.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryResources;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class FirstTimeDiscoveryItemMinimal extends FirstTimeItemMinimal implements PropertyChangeListener
{

    private final CatalogItem item;

    public FirstTimeDiscoveryItemMinimal(Composite parent, int style, DiscoveryResources resources,
            IShellProvider shellProvider, CatalogItem item, String itemName, String itemDescription,
            Image icon,
            IFirstTimeInstallPage page)
    {
        super(parent, style, resources, shellProvider, itemName, itemDescription, icon,
                page);

        this.item = item;

        // Unlike FirstTimeDiscoveryItem, no marker image is set here; the background alone marks
        // new items.
        if (item.hasTag(SLSCatalogViewer.TAG_NEW))
        {
            defaultBackground = CustomizeConstants.newItemBackground;
        }
    }

    public FirstTimeDiscoveryItemMinimal(Composite parent, int style, DiscoveryResources resources,
            IShellProvider shellProvider, CatalogItem item, final IPackageDescriptor pkg,
            IFirstTimeInstallPage page)
    {
        super(parent, style, resources, shellProvider, item, page);

        this.item = item;

        if (item.hasTag(SLSCatalogViewer.TAG_NEW))
        {
            defaultBackground = CustomizeConstants.newItemBackground;
        }
        // From here on the item references this widget, so the dispose listener below must remove
        // it to let the widget be collected.
        item.addPropertyChangeListener(this);
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                item.removePropertyChangeListener(FirstTimeDiscoveryItemMinimal.this);

            }

        });
    }

    public CatalogItem getItem()
    {
        return item;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (!isDisposed())
        {
            // Change events may come from any thread, so the refresh runs through asyncExec, and
            // isDisposed is checked again inside because disposal can happen before the runnable
            // executes.
            getDisplay().asyncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    if (!isDisposed())
                    {
                        refresh();
                    }
                }

            });
        }
    }

}
