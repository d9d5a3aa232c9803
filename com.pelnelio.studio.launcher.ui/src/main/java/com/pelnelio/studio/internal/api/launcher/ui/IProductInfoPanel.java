/*
 * A panel with an id and a label that builds its control under a parent and loads content on
 * request, reporting whether it has done so.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IProductInfoPanel {

    public String getId();

    public String getLabel();

    public Control createContents(Composite parent);

    void load();

    boolean isLoaded();

}
