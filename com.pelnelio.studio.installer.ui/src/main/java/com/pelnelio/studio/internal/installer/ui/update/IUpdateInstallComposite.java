package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;

/** Provides a common interface for update-installation pages that shall render an expansion item. */
public interface IUpdateInstallComposite {

	/** A constant URI location for the Category icon. */
	static URI categoryURI = URI.create("platform:/plugin/com.pelnelio.studio.installer.ui/images/icon_category.png"); //$NON-NLS-1$

	/** CSS overrides applied to HTML content shown in the composites. */
	public static String cssOverrides= "html { min-width: 100px; margin: 0px; padding: 0px }\n" + //$NON-NLS-1$
	"h2 { border-top: none; }\n" + //$NON-NLS-1$
	"body { font-size: smaller };\n"; //$NON-NLS-1$

	/** Sets the work information to use in the composite.
	 * @param work
	 */
	public void setWork(IPackageInstallationWork work);

	/** Sets the basic information about available updates.
	 */
	public void setUpdatesInfo(PackageUpdatesInfo updatesInfo);

	/** Returns the user-visible text that should be on an expand item.
	 */
	public String getItemText();

	/** An invocation to initialize and display the passed data.
	 */
	public void go();

	/** Requests that the composite set the focus on its control.
	 */
	public void setFocusControl();

	/** Called to indicate that the composite should
	 * enter review mode.
	 */
	public void updateForReview();

	/** Applies the updates of this composite to the given installer and work.
	 */
	public void applyUpdates(CoreInstaller installer, IPackageInstallationWork work) throws CoreException;
}
