/*
 * Contract for a hardware configuration tool that the provider selects by context, shows with a
 * label and tooltip, and launches.
 */
package com.pelnelio.studio.internal.launcher.ui.config;

import com.pelnelio.studio.internal.api.launcher.ILaunchContext;

public interface IHWConfigurationLaunchHelper {

	public abstract boolean isDefault();

	public abstract String getText();

	public abstract String getTooltip();

	public abstract boolean isApplicable(ILaunchContext context);

	public abstract void doLaunch(ILaunchContext context);

}
