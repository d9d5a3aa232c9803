/*
 * Base widget for one selectable entry on the first-time install page: a grid with an icon, a
 * marker slot and a header-font name on top and a wrapping description below. A mouse-up anywhere
 * on the entry selects it and reports it to the owning page, which then deselects the others,
 * while a double-click asks the page to advance. updateColors shows the selection state by
 * switching the background between a light blue and defaultBackground.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import org.eclipse.equinox.internal.p2.ui.discovery.wizards.AbstractDiscoveryItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryResources;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class FirstTimeItem extends AbstractDiscoveryItem<Object>
{
    protected Composite buttonContainer;
    protected Label description;
    protected Label iconLabel;
    protected Label imageLabel;
    protected Label nameLabel;

    protected IFirstTimeInstallPage page;
    protected String labelText;
    protected String descriptionText;
    protected Image icon;

    protected Color defaultBackground;

    public FirstTimeItem(Composite parent, int style, DiscoveryResources resources, IShellProvider shellProvider,
            String labelText, String descriptionText, Image icon, IFirstTimeInstallPage page)
    {
        // A fresh Object serves as the discovery item's model, since this entry has none of its
        // own; subclasses keep their catalog item in a separate field.
        super(parent, style, resources, new Object());
        this.labelText = labelText;
        this.descriptionText = descriptionText;
        this.icon = icon;
        this.page = page;
        // The fields must be assigned first because createContent reads labelText, descriptionText
        // and icon, and listeners come after because they attach to the labels it creates.
        createContent();
        initializeListeners();

    }

    protected void createContent()
    {
        // Left margin 12, right 24, top and bottom 6, in three columns.
        GridLayoutFactory.fillDefaults().extendedMargins(12, 24, 6, 6).numColumns(3).applyTo(this);

        // Icon, marker image and name
        buttonContainer = new Composite(this, 2);
        // Takes one column and two rows of the entry's grid.
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).span(1, 2).applyTo(buttonContainer);

        GridLayoutFactory.fillDefaults().spacing(1, 1).numColumns(3).applyTo(buttonContainer);
        iconLabel = new Label(buttonContainer, SWT.NONE);
        if (icon != null)
        {
            iconLabel.setImage(icon);
        }
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(iconLabel);

        // placeholder for New label if necessary
        imageLabel = new Label(buttonContainer, SWT.NONE);
        // A single space keeps this label from being empty, so it still takes up a cell until a
        // subclass puts an image in it.
        imageLabel.setText(" "); //$NON-NLS-1$

        nameLabel = new Label(buttonContainer, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).indent(6, 0).align(SWT.BEGINNING, SWT.CENTER).applyTo(
            nameLabel);
        nameLabel.setFont(resources.getSmallHeaderFont());
        nameLabel.setText(labelText);

        // Description
        description = new Label(this, SWT.WRAP);
        // The 100-pixel width hint is only a starting value; setContentWidth later replaces it
        // with the viewport width so the text wraps there.
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).hint(100, SWT.DEFAULT).applyTo(description);
        description.setText(descriptionText);
    }

    @SuppressWarnings("restriction")
    protected void initializeListeners()
    {
        MouseListener connectorItemMouseListener = new MouseAdapter()
        {
            @Override
            public void mouseDoubleClick(MouseEvent e)
            {
                page.proceedToNext();
            }

            @Override
            public void mouseUp(MouseEvent e)
            {
                setSelection(true);
            }
        };

        // One shared listener on the entry and its parts, so a click on any of them acts as a
        // click on the whole entry.
        for (Control control : new Control[] { this, buttonContainer, iconLabel, nameLabel, description })
        {
            control.addMouseListener(connectorItemMouseListener);
        }
    }

    protected boolean setSelection(boolean selected)
    {
        if (selected)
        {
            setSelected(true);
            // Only selection notifies the page; deselection stays local, which lets the page
            // deselect the other entries from inside its own setSelection without looping.
            page.setSelection(this);
        }
        else
        {
            setSelected(false);
        }
        updateColors();

        // Always returns true, whichever way the selection went.
        return true;
    }

    void setContentWidth(int newWidth)
    {
        ((GridData)description.getLayoutData()).widthHint = newWidth;
    }

    protected void updateColors()
    {
        Color foreground = getForeground();
        nameLabel.setForeground(foreground);
        description.setForeground(foreground);
        if (isSelected())
        {
            // A null defaultBackground makes SWT fall back to the default background.
            setBackground(CustomizeConstants.installerLightBlue);
        }
        else
        {
            setBackground(defaultBackground);
        }
    }

    protected void refresh()
    {
        // Only recolors; the name and description texts are not read again, so a change to those
        // after construction is not shown.
        updateColors();
    }

}
