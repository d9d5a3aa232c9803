/*
 * A workbench view that hosts a LauncherViewComposite, building it in createPartControl and
 * disposing it with the view. Focus goes to the control of the composite's product info area, and
 * reloadTiles delegates to its launcher composite. For the first-time device selector it supplies,
 * as an adapter, the launcher's tooltip control, but only while the launcher's shell is the active
 * shell.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.tcf.ui.adapters.IFirstTimeDeviceSelectorUIAdapter;
import com.pelnelio.ide.internal.api.ui.SWTUtils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class LauncherView extends ViewPart {

	/**
	 * The same id string is also registered as the help context of the view's composite.
	 */
	public static final String VIEW_ID = "com.pelnelio.studio.launcher.ui.view"; //$NON-NLS-1$

	private LauncherViewComposite launcherViewComposite;

	protected Shell getShell() {
		return getSite().getShell();
	}

	@Override
	public void createPartControl(Composite parent) {
		launcherViewComposite = new LauncherViewComposite(parent);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(launcherViewComposite, "com.pelnelio.studio.launcher.ui.view");
	}

	@Override
	public void setFocus() {
		launcherViewComposite.getProductInfoComposite().getFocusControl().setFocus();
	}

	public void reloadTiles() {
		launcherViewComposite.getLauncherComposite().reload();
	}

	@Override
	public void dispose() {
		// The composite is null if createPartControl never ran, so the check avoids a
		// NullPointerException during dispose.
		if (launcherViewComposite != null) {
			launcherViewComposite.dispose();
		}

		super.dispose();
	}

	/**
	 * @return the launcherViewComposite
	 */
	public LauncherViewComposite getLauncherViewComposite() {
		return launcherViewComposite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (IFirstTimeDeviceSelectorUIAdapter.class.equals(adapter)) {
			return new IFirstTimeDeviceSelectorUIAdapter() {

				@Override
				public Control getTooltipControl() {
					// Returns null when the composite hasn't been created or when another shell is
					// active, so the tooltip is only offered for the active launcher window.
					if (launcherViewComposite != null && launcherViewComposite.getShell() == SWTUtils.getActiveShell()) {
						return launcherViewComposite.getTooltipControl();
					} else {
						return null;
					}
				}
			};
		} else {
			return super.getAdapter(adapter);
		}
	}
}
