/*
 * Supplies the launcher with at most one tile, for the user's preferred IDE, and decides what
 * clicking that tile does. getLaunchItems reads the preference and hands it to createLaunchItem.
 * That method picks the Simplicity-specific item or the generic one. The generic item starts the
 * IDE's executable as a detached process. The Simplicity item checks that the needed bundles are
 * present. If they are, it opens the development perspective and the welcome page. If not, it asks
 * the user to run the setup wizard. The static install check and install prompt are public, so
 * other classes reuse them.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager.IDE;
import com.pelnelio.ide.internal.api.platform.ui.PlatformWorkbenchUtils;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IDetachedProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.api.launcher.ProductInfoUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class IDELaunchItemsProvider implements ILaunchItemsProvider {
	
	/**
	 * Adapts one IDE entry to the launcher's tile interface. Text and id come straight from the
	 * IDE. Every instance shows the same shared icon under the TOOLS category. The default launch
	 * starts the IDE as an external process.
	 */
	private class IDELaunchItem implements ILaunchItem {
		
		private IDE ide;
		private int priority;

		public IDELaunchItem (IDE ide, int priority) {
			this.ide = ide;
			this.priority = priority;
		}
		
		public String getToolTipText() {
			// The tooltip is the localized prefix followed directly by the IDE label, with no
			// separator added here.
			return new StringBuilder(Messages.getString("IDELaunchItemsProvider.tooltip")).append(getText()).toString(); //$NON-NLS-1$
		}

		public String getText() {
			return ide.getLabel();
		}

		public int getPriority() {
			return priority;
		}

		public URL getImageURL() {
			return getIDETileImageURL();
		}

		public ECategory getCategory() {
			return ECategory.TOOLS;
		}

		public void launch(ILaunchContext context) {
			launchProcess(ide);
		}

		public boolean hasNewContent() {
			return false;
		}

		public String getId() {
			return ide.getId();
		}
		
	}
	
	/**
	 * Overrides only launch, with priority fixed at 1. The bundled IDE is not started as an
	 * external process. It is shown inside this workbench, or installed first when it is absent.
	 */
	private class SimplicityIDELaunchItem extends IDELaunchItem {
		
		public SimplicityIDELaunchItem() {
			super(IDEPreferenceManager.getSimplicityIDE(), 1);
		}
	
		public void launch(ILaunchContext context) {
			if (isSimplicityIDEInstalled()) {
				switchToDevelopmentPerspective(context);
			} else {
				requestSimplicityIDEInstallation(context);
			}
		}
		
	}
	
	/**
	 * syncExec blocks the calling thread until the user closes the dialog, so this is also safe to
	 * call from a non-UI thread. Only OK starts the setup wizard. Cancel or closing the dialog
	 * does nothing.
	 */
	public static void requestSimplicityIDEInstallation(final ILaunchContext context) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageBox message = new MessageBox(SWTUtils.getActiveShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
				message.setText(Messages.getString("IDELaunchItemsProvider.installRequestMessage")); //$NON-NLS-1$
				message.setMessage(Messages.getString("IDELaunchItemsProvider.installerMessage")); //$NON-NLS-1$
				if (message.open() == SWT.OK) {
					context.launchSetupWizard();
				}
			}
		});
	}
	
	/**
	 * Both bundles must resolve. If either one is absent, the IDE counts as not installed.
	 */
	public static boolean isSimplicityIDEInstalled() {
		if(Platform.getBundle("com.pelnelio.ide.project.ui.cpp") != null && Platform.getBundle("org.eclipse.cdt.core") != null) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	private static final String IDE_TITLE = Messages.getString("IDELaunchItemsProvider.titleIDE"); //$NON-NLS-1$
	
	public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
		// The tile is hidden unless the showAllTools preference is set or the product info allows
		// an IDE tile.
		if (!context.showAllTools() && !ProductInfoUtils.shouldShowIDETile(context)) {
			return Collections.emptyList();
		}
		
		List<ILaunchItem> launchItems = new ArrayList<ILaunchItem>();
		IDE preferredIDE = IDEPreferenceManager.getPreferredIDE();
		// Choosing "none" as the preferred IDE yields an empty list, so no tile is shown.
		if (!IDEPreferenceManager.getNoneIDE().equals(preferredIDE)) {
			launchItems.add(createLaunchItem(preferredIDE));
		}
		return launchItems;
	}

	private ILaunchItem createLaunchItem(IDE ide) {
		// Matched by equals against the Simplicity entry. Any other IDE, including an unknown one,
		// gets the generic external-process item.
		if (IDEPreferenceManager.getSimplicityIDE().equals(ide)) {
			return new SimplicityIDELaunchItem();
		} else {
			return new IDELaunchItem(ide, 1);
		}
	}
	
	private void switchToDevelopmentPerspective(ILaunchContext context) {
		PlatformWorkbenchUtils.openDevelopmentPerspective();

		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = service.getCommand("com.pelnelio.ide.welcomepage.launch_command");
		if (command != null) {
			// The "ifNeeded" parameter is passed as the string "true". A missing command is
			// skipped silently, and a failed execution is only logged, so the perspective switch
			// still stands.
			ExecutionEvent event = new ExecutionEvent(command, Collections.singletonMap("ifNeeded", "true"), null, null);
			try {
				command.executeWithChecks(event);
			} catch (Exception e) {
				Activator.reporter.logError("failed to show Welcome page", e);
			}
		}
		
	}
	
	/**
	 * Shared by all IDE tiles. On an IOException the error is logged and null is returned, so
	 * callers must cope with a missing image.
	 */
	private static URL getIDETileImageURL() {
		try {
			return BundleUtils.getBundleContentURL(Activator.getDefault().getBundle(), new Path("launch_items/icon_pelnelio_ide.png"), null); //$NON-NLS-1$
		} catch (IOException e) {
			Activator.reporter.logError(MessageFormat.format("Could not get icon for {0}.", IDE_TITLE), e); //$NON-NLS-1$
			return null;
		}
	}
	
	private static void launchProcess(IDE ide) {
		try {
			HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
			// The executable path is the only command-line element, so no arguments are passed to
			// the IDE. Any failure, including a null path, ends in the catch below and is only
			// logged.
			ProcessLauncherParameters params = ProcessLauncherParameters.create(new String[]{ide.getExecutablePath().toOSString()});
			IDetachedProcessLauncher launcher = factory.createDetachedProcessLauncher(params);
			launcher.createDetachedProcess(new NullProgressMonitor());
		} catch (Exception e) {
			Activator.reporter.logError("Could not launch process.", e); //$NON-NLS-1$
		}
	}

}
