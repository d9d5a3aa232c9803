/*
 * Builds the SWT controls that show a connected device's properties, offer a kit firmware update
 * and let the user switch the kit's debug mode. addToDeviceContextInfoComposite is the entry
 * point: it stores the session, builds the update group (which may ask asynchronously to install a
 * newer package), queries the agent for config options and debug-mode enums, and builds the combo.
 * Firmware installs run under the workbench progress service and debug-mode changes run in a
 * background Job; both read the stored session, so the entry point must run first. enableControls
 * locks the install button, combo and close button around either operation, and a workspace
 * session property remembers which kits already declined an update prompt.
 */
package com.pelnelio.studio.internal.kitmanager;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.ide.tcf.services.IFlashSupport;
import com.pelnelio.ide.tcf.services.ITypedDeviceContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.util.TCFTask;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * This class is responsible for creating controls for device information, and provides listeners
 * for device control.
 */
public class PartInfoUIProvider {

	/**
	 * Key of a workspace-root session property holding a List<String> of kit IDs whose update
	 * prompt was declined; it lasts for the workspace session and is shared by every instance of
	 * this class.
	 */
	static public final QualifiedName KITS_ALREADY_PROMTED_FOR_UPDATE = new QualifiedName("com.pelnelio.studio.kitmanager",
			"kitsAlreadyPromptedForUpdate");

	private static final String UNKNOWN = "Unknown";

	/**
	 * Set only by addToDeviceContextInfoComposite; the firmware runnable and the option Job read
	 * it later from worker threads, so it is null until that call.
	 */
	private IDeviceAgentSession session;

	private DeviceComposite deviceComposite;
	/**
	 * These widgets are null until createKitUpdateComposite and createEnumValuedCombo run, which
	 * is why enableControls checks each one before use.
	 */
	private Text fileText;
	private Button installButton;
	private Combo debugModeCombo;
	
	/**
	 * Seeds the prompt list once per workspace session, so later instances share the same list;
	 * alreadyPrompted and prompted depend on it existing, and if seeding fails their exceptions
	 * are only logged.
	 */
	public PartInfoUIProvider(DeviceComposite deviceComposite) {
		this.deviceComposite = deviceComposite;
		try {
			Object promptList = ResourcesPlugin.getWorkspace().getRoot().getSessionProperty(KITS_ALREADY_PROMTED_FOR_UPDATE);
			if (promptList == null) {
				ResourcesPlugin.getWorkspace().getRoot().setSessionProperty(KITS_ALREADY_PROMTED_FOR_UPDATE, new ArrayList<String>());
			}
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
	}

	/**
	 * Returns ordered label/value pairs for a property table, empty for a null context; MCU
	 * contexts and kit contexts get different rows, and any other context type yields only the
	 * name.
	 */
	public Collection<Pair<String, String>> getDeviceProperties(IDeviceAgentSession session, IDevice device, ITypedDeviceContext context) {
		Collection<Pair<String, String>> props = new ArrayList<Pair<String,String>>();

		if (context == null) {
			return props;
		}

		props.add(new Pair<String, String>("Name", context.getName()));
		if (context instanceof IDeviceMCUContext) {
			Object family = context.getProperty("Family");
			props.add(new Pair<String, String>("Architecture", family != null ? (String) family : UNKNOWN));
			Object flashSize = context.getProperty("FlashSize");
			// Byte counts become whole kilobytes by integer division, e.g. 1048576 gives "1024 kB"
			// and 1500 gives "1 kB"; the SRAM and external flash rows below use the same
			// conversion but are added only when present.
			props.add(new Pair<String, String>("Flash Size", flashSize != null ? Integer.toString(((Integer) flashSize)/1024) + " kB" : UNKNOWN));
			Object extFlashSize = context.getProperty("ExtFlashSize");
			if (extFlashSize != null && extFlashSize instanceof Integer) {
				props.add(new Pair<String, String>("External Flash Size", Integer.toString(((Integer) extFlashSize)/1024) + " kB"));
			}
			Object locked = context.getProperty("Locked");
			// Shows "true" or "false" only for a Boolean value; a missing or differently typed
			// value shows Unknown.
			props.add(new Pair<String, String>("Locked", locked != null && (locked instanceof Boolean) ? ((Boolean) locked).toString() : UNKNOWN));
			Object rev = context.getProperty("Revision");
			if (rev != null && rev instanceof String) {
				props.add(new Pair<String, String>("Revision", (String) rev));
			}
			Object opnRev = context.getProperty("OPNRevision");
			if (opnRev != null && opnRev instanceof String) {
				props.add(new Pair<String, String>("OPN Revision", (String) opnRev));
			}
			Object prodID = context.getProperty("ProductionID");
			if (prodID != null && prodID instanceof String) {
				props.add(new Pair<String, String>("Production ID", (String) prodID));
			}
			Object sramSize = context.getProperty("SRAMSize");
			if (sramSize != null && sramSize instanceof Integer) {
				props.add(new Pair<String, String>("SRAM Size", Integer.toString(((Integer) sramSize)/1024) + " kB"));
			}
			Object uniqueID = context.getProperty("UniqueID");
			if (uniqueID != null && uniqueID instanceof String) {
				props.add(new Pair<String, String>("Unique ID", (String) uniqueID));
			}
		} else if (context instanceof IDeviceKitContext) {
			Object boardName = context.getProperty("BoardName");
			props.add(new Pair<String, String>("Board Name", boardName != null ? (String) boardName : UNKNOWN));
			Object serialNumber = context.getProperty("SerialNumber");
			props.add(new Pair<String, String>("Serial Number", serialNumber != null ? (String) serialNumber : UNKNOWN));
			// Firmware version
			String fwStr = UNKNOWN;
			Object firmwareVersion = context.getProperty("FirmwareVersion");
			if (firmwareVersion != null && (firmwareVersion instanceof String)) {
				try {
					Version version = new Version(firmwareVersion.toString());
					fwStr = String.format("%sv%sp%sb%s", version.getMajor(), version.getMinor(), version.getMicro(), version.getQualifier());
				} catch (IllegalArgumentException e) {
					fwStr = (String) firmwareVersion;
				}
			}
			props.add(new Pair<String, String>("Firmware Version", fwStr));
			// FPGA version
			Object fpgaVersion = context.getProperty("FPGAVersion");
			// Unlike firmware, which always gets a row (Unknown if absent), the FPGA row is added
			// only when the property is a String; its format drops the qualifier, e.g. "2.0.7"
			// becomes "2v0p7".
			if (fpgaVersion != null && (fpgaVersion instanceof String)) {
				String fpvStr;
				try {
					Version version = new Version(fpgaVersion.toString());
					fpvStr = String.format("%sv%sp%s", version.getMajor(), version.getMinor(), version.getMicro());
				} catch (IllegalArgumentException e) {
					fpvStr = (String) fpgaVersion;
				}				
				props.add(new Pair<String, String>("FPGA Version", fpvStr));
			}
		}

		return props;
		
	}

	/**
	 * Splits an enum description at its first '|' into label and tooltip, e.g. "SWD|Serial Wire
	 * Debug" gives ("SWD", "Serial Wire Debug"); with no bar, or a bar at index 0, the whole
	 * string serves as both, which createEnumValuedCombo treats as having no separate tooltip.
	 */
	protected Pair<String, String> getLabelAndTooltip(String info) {
		int idx = info.indexOf('|');
		if (idx > 0) {
			return new Pair<String, String>(info.substring(0, idx), info.substring(idx + 1));
		} else {
			return new Pair<String, String>(info, info);
		}
	}

	/**
	 * Builds nothing when the device has no kit or the DeviceSupport service is missing. The
	 * update group is created before the config query, so firmware can still be installed when
	 * that query fails and only the debug-mode combo is skipped.
	 */
	public void addToDeviceContextInfoComposite(Composite parent, IDeviceAgentSession session, final IDevice device) {
        this.session  = session;
        
        // Nothing to show without a kit
        final IDeviceKitContext kit = device.getKit();
        if (kit == null) return;
        IDeviceSupport deviceService = null;
        try {
	        deviceService = (IDeviceSupport)session.getTCFService("DeviceSupport");
        } catch (CoreException e) {
        	Activator.reporter.logError("Could not fetch IDeviceSupport service", e);
        }

        if (deviceService == null) {
        	return;
        }

        // Add UI to check/apply firmware updates
        createKitUpdateComposite(parent, device);
        
        // Setup composite where the target options will be listed
        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(composite);
        GridDataFactory.swtDefaults().applyTo(composite);

        // Query the agent for the current config options 
        Map<String, Object> configOptions;
        Map<String, String> debugTypes;
        try {
	        // Both queries block the calling thread for up to five seconds each; any failure,
	        // including a timeout, is logged and ends the method without the combo.
	        configOptions = session.getTaskFactory().createGetConfigOptionsTask(deviceService, kit.getID()).get(5, TimeUnit.SECONDS);
	        debugTypes = session.getTaskFactory().createGetConfigOptionEnumsTask(deviceService, kit.getID(), "debugMode").get(5, TimeUnit.SECONDS);
        } catch (Exception e1) {
        	Activator.reporter.logError("Could not fetch debug configuration", e1);
        	return;
        }

        // List kit specific debug settings
        debugModeCombo = createEnumValuedCombo(composite, kit, "Debug Mode", "Available Debug Modes", "debugMode", debugTypes, configOptions);
		
	}

	/**
	 * The install button starts disabled and only the modify listener enables it, once the text
	 * names an existing file that is not a directory.
	 */
	private void createKitUpdateComposite(final Composite parent, final IDevice device) {
		final IDeviceKitContext kitContext = device.getKit();

		Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(group);
		GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(group);
		group.setText("Update Kit");

		// File selection text box and 'Browse' button
		String fileTooltip = "Select the kit installation package";
		Label fileLabel = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(fileLabel);
		fileLabel.setText("Installation Package");
		fileLabel.setToolTipText(fileTooltip);

		Composite composite = new Composite(group, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(composite);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(composite);

		fileText = new Text(composite, SWT.BORDER);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(fileText);
		fileText.setToolTipText(fileTooltip);

		final Button browseButton = new Button(composite, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(browseButton);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
				dialog.setText("Select File");
				// The dialog opens in the folder of the typed file when that file exists; with an
				// empty field it opens in the kit's firmware directory, or that directory's parent
				// if the directory itself does not exist.
				String currentPath = fileText.getText().trim();
				if (!currentPath.isEmpty()) {
					IPath path = new Path(currentPath);
					if (path.toFile().exists())	dialog.setFilterPath(path. removeLastSegments(1).toOSString());
				} else if (kitContext != null) {
					try {
	                    IPath dir = KitFirmwareUtils.getKitFirmwareDirectory(kitContext);
						if (dir != null) {
							if (!dir.toFile().exists()) {
								dir = dir.removeLastSegments(1);
							}
							dialog.setFilterPath(dir.toOSString());
						}
                    } catch (IOException e1) {
            			Activator.reporter.logException(e1);
                    }
				}
				// Offers .emz packages first, with all files as the alternative filter.
				dialog.setFilterExtensions(new String[] { "*.emz", "*.*"});
				String selected = dialog.open();
				if (selected != null) {
					fileText.setText(selected);
				}
			}
		});

		installButton = new Button(composite, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(installButton);
		installButton.setText("Install Package");
		installButton.setEnabled(false);
		installButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the text as typed; the button can only be clicked when fileIsValid accepted
				// that text at the last edit or re-enable.
				installFirmware(device, new Path(fileText.getText()));
			}
		});

		final Label errorLabel = new Label(composite, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(errorLabel);
		errorLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		
		// Revalidates on every keystroke; pack(true) resizes the error label so the longer message
		// is not clipped after it was empty.
		fileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				boolean validFile = fileIsValid(fileText.getText());
				installButton.setEnabled(validFile);
				errorLabel.setText(validFile ? "" : "Please enter a valid path to an installation package file");
				errorLabel.pack(true);
			}
		});

		// Check to see if the device corresponding to this device has a newer package available in the users eclipse installation.
		// If so, prompt the user to install it
		if (kitContext != null && !alreadyPrompted(kitContext)) {
			checkForFirmwareUpdate(parent.getShell(), device, kitContext);
		}
	}

	/**
	 * Looks up the kit ID in the shared session list; any failure, such as the property being
	 * missing, is logged and treated as not yet prompted, so the update check still runs.
	 */
	private boolean alreadyPrompted(IDeviceKitContext kitContext) {
		try {
			@SuppressWarnings("unchecked")
			List<String> kitIds = (List<String>) ResourcesPlugin.getWorkspace().getRoot().getSessionProperty(KITS_ALREADY_PROMTED_FOR_UPDATE);
			return kitIds.contains(kitContext.getID());
		} catch (Exception e) {
			Activator.reporter.logException(e);
			return false;
		}
	}
	/**
	 * Adds the kit ID to the stored list in place, so the session property needs no re-setting. It
	 * is called only when the dialog is declined, so after an accepted install the prompt can
	 * appear again if the firmware is still older.
	 */
	private void prompted(IDeviceKitContext kitContext) {
		try {
			@SuppressWarnings("unchecked")
			List<String> kitIds = (List<String>) ResourcesPlugin.getWorkspace().getRoot().getSessionProperty(KITS_ALREADY_PROMTED_FOR_UPDATE);
			kitIds.add(kitContext.getID());
		} catch (Exception e) {
			Activator.reporter.logException(e);
		}
	}

	/**
	 * Reads the installed version, finds the newest package for the kit and compares them. The
	 * dialog is posted with asyncExec so it opens after the caller's controls are built; any
	 * exception, such as an unparsable version string or a lookup failure, is logged and no prompt
	 * appears.
	 */
	private void checkForFirmwareUpdate(final Shell shell, final IDevice device, final IDeviceKitContext kit) {
		try {
			// The current firmware version is read from the device's kit, not from the kit passed in
			IDeviceKitContext kitContext = device.getKit();
			Object firmwareVersion = kitContext.getProperty("FirmwareVersion");
			if (firmwareVersion != null && (firmwareVersion instanceof String)) {
				final Version currentVersion = new Version(firmwareVersion.toString());
				final IPath latestFirmware = KitFirmwareUtils.getLatestKitFirmwarePackage(kit);
				if (latestFirmware != null) {
					Version latestVersion = KitFirmwareUtils.getKitFirmwareFileVersion(latestFirmware.lastSegment());
					// Only a negative comparison result, meaning the installed firmware ranks
					// below the newest package, leads to a prompt; equal or newer firmware does
					// nothing.
					if (KitFirmwareUtils.compareKitFirmwareVersions(currentVersion, latestVersion) < 0) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// The changelog shown in the dialog is expected as changelog.txt
								// in the same folder as the package.
								KitFirmwareUpdateDialog dialog = new KitFirmwareUpdateDialog(shell, currentVersion, latestVersion, latestFirmware.removeLastSegments(1).append("changelog.txt").toFile());
								if (dialog.open() == Window.OK) {
									installFirmware(device, latestFirmware);
								} else {
									prompted(kitContext);
								}
							}
						});
					}
				}
			}
		} catch (Exception e1) {
			Activator.reporter.logException(e1);
		}
	}

	/**
	 * Install the flash image located at 'flashImage' on the target. 
	 */
	private void installFirmware(final IDevice device_, final IPath flashImage) {
		final IDevice device;
		try {
			// The device held by the UI may no longer be current, so it is resolved again from its
			// memento; on failure the error is shown and the method returns before any control is
			// disabled.
			device = DeviceMatchingUtils.ensureCurrentDevice(device_.getMemento());
		} catch (CoreException e2) {
			Activator.reporter.logAndShowError(null, e2);
			return;
		}

		final IDeviceKitContext kit = device.getKit();

		// Disable all the controls on the part info composite
		enableControls(false);

		IRunnableWithProgress firmwareUpdateRunnable = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor pm) {

				// The task has 100 units so the agent's percent values map directly onto monitor
				// work.
				pm.beginTask("Copying " + flashImage + " to " + kit.getName(), 100);

				IFlashSupport flashSupport = null;
				try {
					flashSupport = (IFlashSupport)session.getTCFService("FlashSupport");
				} catch (CoreException e1) {
				}
				if (flashSupport == null) {
					pm.done();
					enableControls(true);
					Activator.reporter.logAndShowError("No FlashSupport service available!", new CoreException(Activator.reporter.newErrorStatus("No FlashSupport service available!")));
					return;
				}

				final  IFlashSupport finalFlashSupport = flashSupport;

				// The agent reports absolute percentages but IProgressMonitor.worked takes
				// increments, so only positive differences are passed on: reports of 10, 35, 35,
				// 60 give worked(10), nothing for the repeat of 35, then worked(25) twice. A drop
				// is skipped but still lowers lastPercent.
				final IFlashSupport.FlashProgressListener flashProgressListener =
						new IFlashSupport.FlashProgressListener() {

							int lastPercent = 0;
							@Override
							@SuppressWarnings("synthetic-access")
							public void flashProgress(String operationId, int percent, String subTaskName) {
								// A cancel in the progress dialog is forwarded to the agent from
								// within the next progress callback; a cancel failure is only
								// logged.
								if (pm.isCanceled()) {
									finalFlashSupport.cancelFlash(kit.getID(), new IBaseSLSService.DoneCommand() {
										@Override
										public void doneCommand(IToken token, Exception error) {
											if (error != null) {
												Activator.reporter.logException(error);
											}
										}
									});
								}
								int diff = percent - lastPercent;
								lastPercent = percent;
								if (diff > 0) {
									pm.worked(diff);
								}
                
                
								if (subTaskName != null && !subTaskName.isEmpty()) {
									pm.subTask(subTaskName);
								}
							}
						};
						flashSupport.addProgressListener(flashProgressListener);

						// Connect to the kit without a debug connection
						Map<String, Object> connectionOptions = new HashMap<>();
						// Requests a connection without a debug session, since the kit only needs
						// to be written.
						connectionOptions.put("noDebugging", true);
						try {
							session.connect("kitManager", "Writing firmware " + flashImage.toOSString(), device, connectionOptions);
						} catch (CoreException e1) {
							pm.done();
							enableControls(true);
                    Activator.reporter.logAndShowError("Failed to connect to kit", e1);
							flashSupport.removeProgressListener(flashProgressListener);
							return;
						}

						// Perform the flash operation
						TCFTask<Void> task = session.getTaskFactory().createFlashSupportFlashTask(flashSupport, kit.getID(), flashImage, new HashMap<>());
						try {
							// Block here (polling) until task is complete
							do {
								try {
									task.get(100, TimeUnit.MILLISECONDS);
									return;
								} catch (TimeoutException e) {
									Thread.sleep(100);
									if (pm.isCanceled())
										throw new OperationCanceledException();
								}
							} while (true);
						} catch (Throwable e) {
							// A cancelled task or monitor is rethrown as
							// OperationCanceledException after the finally block; any other error
							// is unwrapped one cause level so the agent's own exception is what
							// gets logged and shown.
							if (task.isCancelled() || pm.isCanceled()) {
								throw new OperationCanceledException();
							}
							String msg = "Failed to program flash";
							Throwable cause = e;
							if (e.getCause() != null) {
								cause = e.getCause();
							}
							Activator.reporter.logError(msg, cause);
							Activator.reporter.logAndShowError(msg, cause);
						} finally {
							pm.done();
							// Disconnect from the agent
							try {
								// Runs whatever the outcome, so the connection opened for flashing
								// does not stay open after success, failure or cancel.
								session.disconnectAll();
							} catch (CoreException e) {
								Activator.reporter.logException(e);
							}
							// Remove the progress listener
                    flashSupport.removeProgressListener(flashProgressListener);
                    enableControls(true);
                }
            }
        };
        try {
	        // The runnable runs on a worker thread, which is why it changes widgets only through
	        // enableControls and its asyncExec.
	        PlatformUI.getWorkbench().getProgressService().busyCursorWhile(firmwareUpdateRunnable);
        } catch (InvocationTargetException e) {
			Activator.reporter.logError("Error updating firmware", e);
        } catch (InterruptedException e) {
			Activator.reporter.logError("Firmware update interrupted", e);
        }
    }

	/**
	 * A path is valid only if it is non-empty, exists and is not a directory; unlike the Browse
	 * handler the text is not trimmed here.
	 */
	private boolean fileIsValid(String path) {
		if (path.isEmpty()) {
			return false;
		}
		File file = new Path(path).toFile();
		if (!file.exists() || file.isDirectory()) {
			return false;
		}
		return true;
	}

	/**
	 * Posts the change to the UI thread because callers include the flash runnable and the Job
	 * listeners on worker threads. Each widget may be null or already disposed if the view closed
	 * meanwhile; the install button is re-enabled only if its path still passes fileIsValid.
	 */
	private void enableControls(final boolean enable) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (installButton != null && !installButton.isDisposed()) {
					boolean validFile = fileIsValid(fileText.getText());
					installButton.setEnabled(enable && validFile);
				}
				if (debugModeCombo != null && !debugModeCombo.isDisposed()) {
					debugModeCombo.setEnabled(enable);
				}
				if (deviceComposite != null && !deviceComposite.isDisposed()) {
					deviceComposite.enabledCloseButton(enable);
				}
			}
		});
	}

	/**
	 * Adds three cells to the parent's three-column grid: a label, a read-only combo of enum IDs
	 * shown by label, and a status label. Changing the selection sends only that option to the
	 * agent in a background Job, and the combo is returned so enableControls can lock it.
	 */
	private Combo createEnumValuedCombo(final Composite parent, final IDeviceKitContext kit, String label, String tooltipHeader,
			final String optionId, Map<String, String> enums, Map<String, Object> configOptions) {
		
		// Collect all the combo data and sort by label
		final Map<String, String> idToLabel = new HashMap<String, String>();
		final Map<String, String> idToTooltip = new HashMap<String, String>();
		final List<String> idsSortedByLabel = new  ArrayList<String>();
		for (Map.Entry<String, String> ent : enums.entrySet()) {
			Pair<String, String> info = getLabelAndTooltip(ent.getValue());
			String id = ent.getKey();
			idsSortedByLabel.add(id);
			idToLabel.put(id, info.first);
			idToTooltip.put(id, info.second);
		}
		
		// Keep track of the last selection so that events for an unchanged selection are ignored
		final List<Object> lastSelection = new ArrayList<Object>(1);
	    
		// Prepare tooltip
		String tooltip = tooltipHeader + ":" + "\n";
		// Orders IDs by their display labels, so the combo entries and the tooltip lines follow
		// label order.
		Collections.sort(idsSortedByLabel, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return idToLabel.get(o1).compareTo(idToLabel.get(o2));
			}
		});
		// Builds the tooltip after the header line, e.g. entries "SWD|Serial Wire Debug" and
		// "JTAG" add "* JTAG" then "* SWD: Serial Wire Debug", one per line.
		for (String id : idsSortedByLabel) {
			String tlabel = idToLabel.get(id);
			String ttooltip = idToTooltip.get(id);
			if (!tlabel.equals(ttooltip)) {
				tooltip += MessageFormat.format("* {0}: {1}\n",  tlabel, ttooltip);
			} else {
				tooltip += MessageFormat.format("* {0}\n",  tlabel);
			}
		}

		// Create label control
		Label comboLabel = new  Label(parent, SWT.NONE);
		comboLabel.setText(label + ":");
		comboLabel.setToolTipText(tooltip);

		// Create combo control
		final ComboViewer optionCombo = new ComboViewer(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		optionCombo.getCombo().setToolTipText(tooltip);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(optionCombo.getCombo());
		optionCombo.setContentProvider(new ArrayContentProvider());
		optionCombo.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return idToLabel.get(element);
			}});
		optionCombo.setInput(idsSortedByLabel);
		// Set the current config option value
		String current = (String) configOptions.get(optionId);
		if (current != null) {
			optionCombo.setSelection(new StructuredSelection(current));
			lastSelection.add(current);
		}

		// Status label
		final Label statusLabel = new Label(parent, SWT.NONE);
		statusLabel.setText("");
		statusLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT));
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(200, SWT.DEFAULT).grab(true, false).applyTo(statusLabel);

		// Update target if combo is changed
		optionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// See if the selection actually changed
				Object first = ((IStructuredSelection)event.getSelection()).getFirstElement();
				String optionValue = (String) first;
				
				// Returns early when the chosen value equals the recorded one; with no recorded
				// value, the first pick always goes through.
				if (!lastSelection.isEmpty()) {
					if (optionValue.equals(lastSelection.get(0))) {
						return;
					}
				}
				lastSelection.clear();
				lastSelection.add(first);
				
				// Apply the change to the target
				final Map<String, Object> newOptions = Collections.singletonMap(optionId, (Object)optionValue);

				// Set the options using a background job
				final Job  setOptionJob = new Job("Applying debug configuration change...") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						IDeviceSupport deviceService;
						try {
							deviceService = (IDeviceSupport)session.getTCFService("DeviceSupport");
							session.getTaskFactory().createSetConfigOptionsTask(deviceService, kit.getID(), newOptions).get();
							return Status.OK_STATUS;
						} catch (CoreException e) {
							return e.getStatus();
						} catch (Exception e) {
							return Activator.reporter.newErrorStatus("Failed to set option", e);
						}
					}
				};
				// aboutToRun locks the controls and shows "Applying..." in gray; done unlocks them
				// and either shows "Applied" in blue or clears the label when the result is not
				// OK.
				setOptionJob.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void aboutToRun(IJobChangeEvent event) {
						Display.getDefault().asyncExec(new Runnable() {
							@SuppressWarnings("synthetic-access")
							@Override
							public void run() {
								enableControls(false);
								if (statusLabel.isDisposed())
									return;
								statusLabel.setText("Applying...");
								statusLabel.setForeground(statusLabel.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
							}
						});
					}
					
					@Override
					public void done(IJobChangeEvent event) {
						Display.getDefault().asyncExec(new Runnable() {
							@SuppressWarnings("synthetic-access")
							@Override
							public void run() {
								enableControls(true);
								if (statusLabel.isDisposed())
									return;
								if (event.getResult().isOK()) {
									statusLabel.setText("Applied");
									statusLabel.setForeground(statusLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
									// Clears the "Applied" note after five seconds, checking first
									// that the label was not disposed in the meantime.
									Display.getDefault().timerExec(5000, new Runnable() {
										@SuppressWarnings("synthetic-access")
										@Override
										public void run() {
											if (statusLabel.isDisposed())
												return;
											statusLabel.setText("");
										}
									});
								} else {
									statusLabel.setText("");
								}
							}
						});
					}
				});
				setOptionJob.schedule();
			}});
		
		return optionCombo.getCombo();
	}
}
