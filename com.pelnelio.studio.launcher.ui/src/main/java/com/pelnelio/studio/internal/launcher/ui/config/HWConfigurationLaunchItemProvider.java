/*
 * Supplies at most one Tools launch item for hardware configuration, routed to whichever helper
 * fits the current context. The constructor loads helpers from the hwConfLaunchHelper extension
 * point in registry order, appends a built-in fallback, and picks a default helper. getLaunchItems
 * stores the context and offers the item only if some helper applies. The item's text and tooltip
 * then re-resolve the helper from that stored context, and launch re-resolves it from the context
 * it is passed, so getLaunchItems must run before text or tooltip is read.
 */
package com.pelnelio.studio.internal.launcher.ui.config;

import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * HWConfiguration Provider
 *
 */

@SuppressWarnings("restriction")
public class HWConfigurationLaunchItemProvider implements ILaunchItemsProvider {

	private static final String EXTENSION_POINT_ID = "com.pelnelio.studio.launcher.ui.hwConfLaunchHelper";
	/**
	 * Searched in order by getHelper; extension helpers come first and the fallback last, so the
	 * fallback is chosen only when no extension applies.
	 */
	private List<IHWConfigurationLaunchHelper> helpers = new ArrayList<IHWConfigurationLaunchHelper>();
	/**
	 * Used only when the context has no parts but asks for all tools; the last extension reporting
	 * isDefault wins, otherwise the first helper in the list is used.
	 */
	private IHWConfigurationLaunchHelper defaultHelper;

	private ILaunchItem launchItem;
	/**
	 * Context from the latest getLaunchItems call, read by the launch item's text, tooltip and id.
	 */
	private ILaunchContext context;

	public HWConfigurationLaunchItemProvider() {

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElements = registry
				.getConfigurationElementsFor(EXTENSION_POINT_ID);

		for (IConfigurationElement element : configurationElements) {
			try {
				// A helper whose class cannot be created is logged and skipped, and the remaining
				// helpers still load.
				IHWConfigurationLaunchHelper helper = (IHWConfigurationLaunchHelper) element.createExecutableExtension("class");
				helpers.add(helper);
				if (helper.isDefault()) {
					defaultHelper = helper;
				}
			} catch (CoreException e) {
				Activator.reporter.logError("Could not load launch helper extension", e);
			}
		}	

		//always add fallback
		helpers.add(new IHWConfigurationLaunchHelper() {

			@Override
			public boolean isDefault() {
				return false;
			}

			@Override
			public boolean isApplicable(ILaunchContext context) {
			    // Declines when any part is compatible with the efr32 grammar, so the fallback
			    // yields no helper for such parts; otherwise it accepts, and its launch only shows
			    // an error naming the first part.
			    ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.fromGrammarString("com.pelnelio.mcu.si32.efr32");
			    for (IPartDescriptor part : context.getParts()) {
			        if(query.isCompatibleWith(part)) {
			            return false;
			        }
			    }
				return true;
			}

			@Override
			public String getTooltip() {
				return "Configuration Tools";
			}

			@Override
			public String getText() {
				return "Configurator";
			}

			@Override
			public void doLaunch(ILaunchContext context) {
				IPartDescriptor[] parts = context.getParts();
				if (parts != null && parts.length > 0) {
					showNotInstalledError(parts[0].getName());
				}
			}
		});

		if (defaultHelper == null) {
			// With no extension marked default, the first helper is used, which is the fallback
			// when no extension loaded.
			defaultHelper = helpers.get(0);
		}

		if (!helpers.isEmpty()) {
			createLaunchItem();
		}
	}
	
	/**
	 * With parts present, returns the first applicable helper in list order. With no parts or a
	 * null array, returns the default only if the context asks to show all tools, and null
	 * otherwise.
	 */
	private IHWConfigurationLaunchHelper getHelper(ILaunchContext context) {
		IHWConfigurationLaunchHelper applicableHelper  = null;
		IPartDescriptor[] parts = context.getParts();
		if (parts != null && parts.length > 0) {				
			for (IHWConfigurationLaunchHelper helper : helpers) {
				if (helper.isApplicable(context)) {
					applicableHelper = helper;
					break;
				}
			}
		} else if (context.showAllTools()) {
			applicableHelper = defaultHelper;
		}
		
		return applicableHelper;
	}	

	/**
	 * The error message is formatted with the part name as its only argument and shown on the
	 * active shell.
	 */
	static void showNotInstalledError(String partName) {				
		MessageDialog.openError(SWTUtils.getActiveShell(), "Error", MessageFormat.format("No configuration tools are installed for part: {0}.", new Object[]{partName}));
	}

	private void createLaunchItem() {
		launchItem = new ILaunchItem() {

			@Override
			public String getToolTipText() {				
				return getHelper(context).getTooltip();
			}

			@Override
			public String getText() {
				return getHelper(context).getText();
			}

			@Override
			public int getPriority() {
				return 3;
			}

			@Override
			public URL getImageURL() {
				try {
					return new URL("platform:/plugin/com.pelnelio.studio.launcher.ui/launch_items/icon_hwconfiguration.png");
				} catch (MalformedURLException e) {
					Activator.reporter.logError("could not get image", e);
				}
				return null;
			}

			@Override
			public ECategory getCategory() {
				return ECategory.TOOLS;
			}

			@Override
			public void launch(final ILaunchContext context) {
				Runnable launchRunner = new Runnable() {
					
					@Override
					public void run() {
						getHelper(context).doLaunch(context);
					}
				};
				// The helper runs synchronously on the calling thread while a busy cursor is shown
				// on the default display.
				BusyIndicator.showWhile(Display.getDefault(), launchRunner);
			}

			@Override
			public boolean hasNewContent() {
				return false;
			}

			@Override
			public String getId() {
				// The id equals the current helper's text, so it changes with the helper chosen
				// for the stored context.
				return getText();
			}
		};
	}

	public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
		// Stored before the check so the item's later text and tooltip calls resolve their helper
		// against this same context.
		this.context = context;
		if(launchItem != null && getHelper(context) != null) {
		    return Collections.singletonList(launchItem);
		}
		return Collections.emptyList();
	}
}
