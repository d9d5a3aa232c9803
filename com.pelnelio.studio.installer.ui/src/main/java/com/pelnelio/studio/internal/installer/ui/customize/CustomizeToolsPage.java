/*
 * Wizard page for choosing tool packages from the installation work, shown in a CustomizeComposite
 * built for EPageType.TOOLS, with the base page's bottom row underneath. The constructor registers
 * a listener that re-reads the tool package list from the work whenever its selections change, and
 * dispose removes that listener. The page always reports itself complete, so moving on never
 * depends on which tools are ticked.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.core.BasePackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CustomizeToolsPage extends BaseCustomizePage
{
    private CustomizeComposite cc;
    private IPackageDescriptor[] allToolPackages;

    /**
     * Re-reads the package array on every selection change; it only refreshes the cached field and
     * leaves the composite untouched.
     */
    private BasePackageInstallationWorkListener workListener =
            new BasePackageInstallationWorkListener()
            {

                @Override
                public void changedSelections(IPackageInstallationWork work,
                        Map<? extends IPackageDescriptor, PackageWorkState> workStates)
                {
                    getPackages();
                }

            };

    public CustomizeToolsPage(IPackageInstallationWork work, InstallSizeEstimator estimator)
    {
        super("customizeTools", Messages.getString("CustomizeToolsPage.titleSelectTools"), null, work, estimator); //$NON-NLS-1$ //$NON-NLS-2$
        // Registered in the constructor rather than in createControl, so the listener lives from
        // construction until dispose even if no control is ever created.
        work.addListener(workListener);
    }

    @Override
    public void dispose()
    {
        work.removeListener(workListener);
        super.dispose();
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        cc = new CustomizeComposite(composite, EPageType.TOOLS, work);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(cc);

        createBottomRow(composite);

        setControl(composite);
        setPageComplete(true);
    }

    /**
     * Asks the work for a fresh array on each call and caches it in allToolPackages; synchronized
     * so concurrent callers cannot interleave the read and the store.
     */
    @Override
    public synchronized IPackageDescriptor[] getPackages()
    {
        allToolPackages = work.getAllToolPackages();
        return allToolPackages;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            cc.setFocus();
        }
    }

    @Override
    public void refreshAvailable()
    {
        // Order matters: the composite must hold the new packages before isAnyInstallable is
        // asked, and the layout call with both flags true then re-lays every descendant around the
        // new rows.
        cc.refreshPackages(getPackages());
        setAnyPackagesInstallable(cc.isAnyInstallable());
        cc.getParent().layout(true, true);
    }

    @Override
    public void selectAll(boolean auto)
    {
        // The auto flag is ignored, so automatic and user-triggered select-all behave the same.
        cc.selectAll();
    }

    @Override
    public void selectNone()
    {
        cc.selectNone();
    }

    @Override
    public void updatePageState()
    {
        setPageComplete(true);
    }

}
