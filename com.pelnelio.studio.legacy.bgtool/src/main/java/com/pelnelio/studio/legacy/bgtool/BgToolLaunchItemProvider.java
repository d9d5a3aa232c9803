/*
 * Offers a single TOOLS-category launch item that starts the external BG Tool program. The item is
 * built in the constructor only when the executable exists on disk, and it is shown only when a
 * context part matches a compatibility grammar or the context asks for all tools. The grammar is
 * assembled once at construction from the kit database. Each board whose module part starts with
 * bgm, plus a fixed list of non-module boards, adds its MCU names. Launching collects command-line
 * flags from the connected device, the serial ports and the toolchain and SDK helpers, starts the
 * process without blocking and hands it to a background job. A non-zero exit makes that job return
 * an INFO status, which its listener turns into an error dialog on the display thread, optionally
 * offering a library install job.
 */
package com.pelnelio.studio.legacy.bgtool;

import com.ember.workbench.kit_db.api.KitDb;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.IProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.StringBuilderStreamTextMonitor;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFDeviceTokens;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractLaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;
import com.pelnelio.studio.internal.wireless.toolchain.bgbuild.BGBuildSetupTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class BgToolLaunchItemProvider implements ILaunchItemsProvider {

    /**
     * Stays null when the executable was not found or path building threw; getLaunchItems then
     * returns an empty list.
     */
    private ILaunchItem launchItem;
    /**
     * Built from the grammar string at the end of the constructor and read only by isSupported.
     */
    private ICompatibilityQuery<IPartDescriptor> bgmMcuCompatQuery;

    /**
     * Boards that do not carry a bgm module part but whose MCUs still enter the grammar; they pass
     * a null module part, so the loose revision pattern in addMcuToGrammarString never applies to
     * them.
     */
    private List<String> nonModuleBleBoards = Arrays.asList(
        "BRD4100", "BRD4101", "BRD4153"
    );

    /**
     * Resolves the executable path, creates the launch item if the file exists, then builds the
     * compatibility query. An exception while resolving the path is logged and leaves launchItem
     * null, but the query is still built.
     */
    public BgToolLaunchItemProvider() {
        try {
            IPath rootPath;
            // In a PDE development launch the executable comes from the feature project under a
            // per-OS directory; Windows and Linux add a further bgtool folder, while macOS stops
            // at x86_64.
            if ( DevModeUtils.isPlatformPDELaunch() ) {
                // adjust for development
                rootPath = DevModeUtils.getProjectMap().get("com.pelnelio.studio.legacy.bgtool-feature");
                rootPath = rootPath.append("bgtool");
                if ( HostUtils.isWindows() ) {
                    rootPath = rootPath.append("win32").append("x86").append("bgtool");
                } else if ( HostUtils.isOSX() ) {
                    rootPath = rootPath.append("macosx").append("x86_64");
                } else {
                    rootPath = rootPath.append("linux").append("x86").append("bgtool");
                }
            } else {
                // Installed builds keep the tool directly under the bgtool folder of the install
                // path, with no per-OS subdirectories.
                rootPath = DevUtils.getInstallPath();
                rootPath = rootPath.append("bgtool");
            }

            String exeName = "bgtool";
            // On Linux, launch the wrapper script instead of the native binary
            if ( HostUtils.isLinux() ) {
            	exeName = "run_bgtool.sh";
            }
            IPath path = HostUtils.createExectuablePathForGUIApp(rootPath, exeName, new String[0]);
            
            // A missing file simply leaves no item, which hides the tool instead of failing.
            if (path != null && path.toFile().exists()) {
                createLaunchItem(path);
            }
        } catch (Exception e) {
            Activator.reporter.logError("Error building path to BG tool executable", e);
        }

        bgmMcuCompatQuery = PartCompatibility.fromGrammarString(createBgmMcuCompatGrammar());
    }

    private void createLaunchItem(final IPath path) {
    	String tooltip = "Launch BG Tool to interact with Blue Gecko Module or SoC";
    	
    	// if we are on linux, BG Tool needs to be run with sudo
    	if ( HostUtils.isLinux() ) {
    		tooltip += ". \nNOTE: start Simplicity Studio using 'sudo' to ensure BG Tool can connect with the device.";
    	}
    	
    	// The anonymous item captures path, so every launch runs the executable resolved at
    	// construction.
    	launchItem = new AbstractLaunchItem("BG Tool", tooltip, 
    			10,
                ILaunchItem.ECategory.TOOLS, "") {

            @Override
            public URL getImageURL() {
                // Returns null after logging if the URL cannot be built.
                URL icon = null;
                try {
                    icon = new URL("platform:/plugin/com.pelnelio.studio.legacy.bgtool/icon/blue_giga.png");
                } catch (MalformedURLException e) {
                    Activator.reporter.logError("could not get image", e);
                }

                return icon;
            }

            // Builds the arguments in a fixed order: executable path, optional -r module id,
            // optional -d serial port, then the toolchain and SDK pairs. For example, a device
            // with module part ABC123-X whose serial number appears on a port with OSID COM7
            // yields path -r ABC123 -d COM7 followed by the --tc and --sdk options.
            @Override
            public void launch(ILaunchContext context) {
                HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
                List<String> args = new ArrayList<String>();
                args.add(path.toOSString());

                // connected device
                IConnectedDevice selectedDevice = (IConnectedDevice) context.get("CONNECTED_DEVICE");
                String moduleId = getModuleId(selectedDevice);
                
                if (!TextUtils.isEmpty(moduleId)) {
                    args.add("-r");
                    args.add(moduleId);
                }

                // The port is matched by USB serial number; without a device the serial stays null
                // and no -d flag is added.
                ISerialPort[] serialPorts = IDetectionManager.INSTANCE.getCurrentSerialPorts();
                Object serialNumObj = null;
                if ( selectedDevice != null ) {
                  serialNumObj = selectedDevice.getDeviceProperty(UsbDeviceTokens.USB_SERIAL_NUMBER);
                }
                
                String comPort = getComPortForDevice(serialPorts, serialNumObj);
                if (!TextUtils.isEmpty(comPort)) {
                  args.add("-d");
                  args.add(comPort);
                }

                BgToolLaunchUtils.addToolchainLaunchParams(args);
                BgToolLaunchUtils.addSDKLaunchParams(args);

                ProcessLauncherParameters params = ProcessLauncherParameters.create(CommandLineArguments
                        .createFromVarArgs(args.toArray(new String[0]))
                );

                params.setSilent(false);
                IProcessLauncher launcher = factory.createProcessLauncher(params);

                try {
                    // createProcess may throw CoreException, which is logged in the catch below,
                    // and then no job is scheduled.
                    IProcessMonitor processMonitor = launcher.createProcess(new NullProgressMonitor());

                    // The capturing monitor is attached before the process runs, so
                    // LaunchBgToolJob can later find it among the process monitors and report its
                    // stderr text.
                    StringBuilderStreamTextMonitor streamTextMonitor = new StringBuilderStreamTextMonitor(false);
                    processMonitor.addMonitor(streamTextMonitor);
                    
                    // Starts the process without waiting; the system job below does the waiting,
                    // so launch returns right away.
                    processMonitor.runNonBlocking();
                    
                    LaunchBgToolJob bgToolJob = new LaunchBgToolJob(processMonitor);
                    
                    bgToolJob.setSystem(true);
                    // The listener turns an INFO result from the job into an error dialog.
                    bgToolJob.addJobChangeListener(new LaunchBgToolJobListener());
                    bgToolJob.schedule();
                    
                } catch (CoreException e) {
                    Activator.reporter.logError("Could not launch process.", e);
                }
            }
            
            // ***********************************************************************************************************
            // get COM  port if device is connected
            // ***********************************************************************************************************
            protected String getComPortForDevice(ISerialPort [] serialPorts, Object serialNumObj) {
              // Returns the OSID of the first port whose Devices text contains the serial number,
              // with one leading and one trailing double quote stripped, so "COM7" becomes COM7.
              // It returns null if the serial is not a non-empty string, there are no ports, or no
              // port matches.
              if ( serialNumObj != null && serialNumObj instanceof String && 
                  !((String)serialNumObj).isEmpty() && 
                  serialPorts != null && serialPorts.length > 0 
                 )
              {
                String serialNum = serialNumObj.toString();
                for (ISerialPort sport : serialPorts) {
                  Object p = sport.getPort().getProperty("Devices");
                  if ( p != null && p instanceof String && !((String)p).isEmpty() ) {
                    String portDevices = p.toString();
                    // The match is a substring test on the Devices text, and a port without an
                    // OSID is passed over even when its devices match.
                    if ( portDevices.contains(serialNum) && sport.getPort().getProperty("OSID") != null ) {
                      String pNum = sport.getPort().getProperty("OSID").toString();
                      if ( pNum.startsWith("\"")) {
                        pNum = pNum.substring(1);
                      }
                      if ( pNum.endsWith("\"")){
                        pNum = pNum.substring(0, pNum.length()-1);
                      }
                      return pNum;
                    }
                  }
                }
              }
              return null;
            }
            
            // Cuts the module part property at its first hyphen, so ABC123-X gives ABC123. A
            // string with no hyphen, or with one at index 0, is kept whole. A missing device or
            // property gives null, and no -r flag is added.
            protected String getModuleId(IConnectedDevice selectedDevice) {
				String moduleId = null;
				if (selectedDevice != null && selectedDevice.getDeviceProperty(TCFDeviceTokens.MCU_BOARD_MODULE_PART) != null) {
				  moduleId = selectedDevice.getDeviceProperty(TCFDeviceTokens.MCU_BOARD_MODULE_PART).toString();
				  int index = moduleId.indexOf('-');
				  if ( index > 0 ) {
				    moduleId = moduleId.substring(0, index);
				  }
				}
				return moduleId;
			}
        };
    }

    /**
     * Offers the item only when it exists and either a context part matches the grammar or the
     * context asks for all tools.
     */
    @Override
    public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
        if (launchItem != null && (isSupported(context)
                || context.showAllTools())) {
            return Collections.singletonList(launchItem);
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * True as soon as any part matches the compiled grammar; a null or empty parts list gives
     * false.
     */
    private boolean isSupported(ILaunchContext context) {
        if ( context.getParts() != null ) {
            for (IPartDescriptor partDesc : context.getParts()) {
                if (bgmMcuCompatQuery.isCompatibleWith(partDesc)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Walks every board in the kit database once and appends the MCUs of each qualifying board to
     * one string. Boards whose module part starts with bgm in any case pass that module part on,
     * and the fixed non-module boards pass null. Other boards add nothing, and if no board
     * qualifies the result is empty.
     */
    protected String createBgmMcuCompatGrammar() {

        StringBuilder strBldr = new StringBuilder();

        for (String boardId : KitDb.instance().boardIds()) {
            String modulePart = KitDb.instance().getModuleOnBoard(boardId, null, null);
            if ((modulePart != null) && modulePart.toLowerCase().startsWith("bgm")) {

                // get just the supported MCUs from this board

                List<VariantRev> variantRevList = getBoardVariantRevForBoard(boardId);
                addBoardMCUsToGrammar(strBldr, boardId, variantRevList, modulePart);

            } else if(nonModuleBleBoards.contains(boardId)) {
                List<VariantRev> variantRevList = getBoardVariantRevForBoard(boardId);
                addBoardMCUsToGrammar(strBldr, boardId, variantRevList, null);
            }
        }

        return strBldr.toString();
    }

    /**
     *
     * @param strBldr
     * @param boardId
     * @param variantRevList
     * @param modulePart
     *
     * Add the boardIds variants as a grammar string
     */
    private void addBoardMCUsToGrammar(StringBuilder strBldr, String boardId, List<VariantRev> variantRevList, String modulePart) {
        String mcuName;
        // One MCU lookup per variant and revision pair; a board with no variants falls back to a
        // single lookup with null variant and revision.
        if(!variantRevList.isEmpty()) {
            for ( VariantRev vr : variantRevList) {
                mcuName = KitDb.instance().getMcuOnBoard(boardId, vr.variant, vr.rev);
                addMcuToGrammarString(strBldr, modulePart, mcuName);
            }
        } else {
            mcuName = KitDb.instance().getMcuOnBoard(boardId, null, null);
            addMcuToGrammarString(strBldr, modulePart, mcuName);
        }
    }

    /**
     * Appends one alternative: the first gets the ~.* prefix, later ones are joined with |.*, and
     * the name is lowercased, so MCUs AAA1 then BBB2 give ~.*aaa1|.*bbb2. A null MCU name adds
     * nothing.
     */
    private void addMcuToGrammarString(StringBuilder strBldr, String modulePart, String mcuName) {
        // Loose matching allow any revision of the core
        if ((modulePart != null) && modulePart.contains("113") && (mcuName != null)) {
            // When the module part contains 113, the last two characters of the MCU name become
            // the regex \d\d, so XYZ1234 turns into XYZ12\d\d before lowercasing.
            String prefix = mcuName.substring(0, mcuName.length()-2);
            mcuName = prefix + "\\d\\d";
        }

        if(mcuName != null) {
            if (strBldr.length() > 0) {
                strBldr.append("|");
                strBldr.append(".*");
            } else {
                // Exclude ALL except from this list by default
                strBldr.append("~.*");
            }
            strBldr.append(mcuName.toLowerCase());
        }
    }

    /**
     * Expands a board into variant and revision pairs. Variant A with revisions r1 and r2 plus
     * variant B with none gives (A,r1), (A,r2), (B,null). A board with no variants gives an empty
     * list.
     */
    public List<VariantRev> getBoardVariantRevForBoard(String boardId) {
        List<VariantRev> varRevList = new ArrayList<>();

        List<String> boardVariants = KitDb.instance().getBoardVariants(boardId);

        for (String variant : boardVariants) {
            List<String> revs = KitDb.instance().getBoardVariantRevs(boardId, variant);
            for(String rev: revs) {
                varRevList.add(new VariantRev(variant, rev));
            }
            if(revs.isEmpty()) {
                varRevList.add(new VariantRev(variant, null));
            }
        }

        return varRevList;
    }

    /**
     * Plain pair passed to the kit database MCU lookup; either field may be null.
     */
    class VariantRev
    {
        String variant = null;
        String rev = null;
        VariantRev(String aVariant, String aRev)
        {
            variant = aVariant;
            rev = aRev;
        }
    }



    // ***********************************************************************************************************
    // job waiting for the BG tool process to exit
    // ***********************************************************************************************************
    class LaunchBgToolJob extends Job {
        /**
         * Process started by launch; this job only waits for it and inspects the exit code and
         * captured output.
         */
        IProcessMonitor processMonitor;
        public LaunchBgToolJob(IProcessMonitor pMonitor) {
            super("Launch BG tool job");
            this.processMonitor = pMonitor;
        }

        /**
         * Blocks this job's thread until the process ends. A zero exit returns OK. Any other code
         * returns an INFO status whose message is the capturing monitor's text when stderr has
         * content, or otherwise an exit-code message that gets the library hint on Windows.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {

            monitor.beginTask("Running BG tool", IProgressMonitor.UNKNOWN);
            processMonitor.waitForCompletion(new SubProgressMonitor(monitor, -1));
            int exit = processMonitor.getExitValue();
            monitor.done();
            IStatus status = Status.OK_STATUS;

            if (exit != 0) {
                StringBuilderStreamTextMonitor streamTextMonitor = null;

                // Takes the first capturing stream monitor, which launch attached before starting
                // the process.
                for(IProcessStreamMonitor m : processMonitor.getMonitors()) {
                    if(m instanceof StringBuilderStreamTextMonitor) {
                        streamTextMonitor = (StringBuilderStreamTextMonitor)m;
                        break;
                    }
                }

                String errorMsg = "BG Tool returned exit code " + exit + ". ";

                // Capture stderr text if valid
                if((streamTextMonitor != null) && (streamTextMonitor.stderr != null) && (streamTextMonitor.stderr.length() > 0)) {
                    errorMsg = streamTextMonitor.toString();
                } else if(HostUtils.isWindows()) {
                    errorMsg += "This error may be due to missing MSVC++ libraries. ";
                }

                // INFO severity is exactly what LaunchBgToolJobListener checks for, so changing it
                // here would stop the dialog from appearing.
                status = Activator.reporter.newStatus(IStatus.INFO, errorMsg, null);
            }
            return status;
        }
    };


    class LaunchBgToolJobListener extends JobChangeAdapter {

        @Override
        public void done(final IJobChangeEvent event) {
            // Only INFO results open the dialog. asyncExec moves dialog creation onto the display
            // thread, because job notifications need not arrive there and SWT widgets must be
            // created on it.
            if (event.getResult().getSeverity() == IStatus.INFO) {
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        ErrorMsgDialog dialog = new ErrorMsgDialog(event.getResult().getMessage());
                        dialog.open();
                    }
                });
            }
        }
    }

    /**
     * Single OK-button error dialog showing the job's message. When the message contains MSVC++,
     * as the Windows fallback text from LaunchBgToolJob does, it adds an install link.
     */
    class ErrorMsgDialog extends MessageDialog {
        boolean isInstallMsvc = false;
        public ErrorMsgDialog(String dialogMessage) {
            super(
                    Display.getDefault().getActiveShell(),
                    "BG Tool error",
                    null,
                    dialogMessage,
                    MessageDialog.ERROR,
                    new String[] { "OK" },
                    0
                    );

            // Fixed at construction and read later by createMessageArea.
            isInstallMsvc = (dialogMessage != null) && dialogMessage.contains("MSVC++");
        }

        @Override
        protected Control createMessageArea(Composite parent) {
            // The base message area is built first, so the blank label and link follow it in the
            // parent's layout.
            super.createMessageArea(parent);

            // Add a link to install MSVC libraries, if this appears to be the issue (Windows only)
            if(isInstallMsvc) {

                Label emptyLabel = new Label(parent, SWT.NONE); // Just blank line at top of link
                GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(emptyLabel);

                Link installMsvc = new Link(parent, getMessageLabelStyle());
                installMsvc.setText("<a>Click here to install MSVC++ libraries.</a>");

                GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(installMsvc);

                installMsvc.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Scheduled as a user job so its progress is shown; the dialog does not
                        // wait for it to finish.
                        InstallMsvcLibrariesJob installJob = new InstallMsvcLibrariesJob();
                        installJob.setUser(true);

                        installJob.schedule();
                    }
                } );
            }

            return parent;
        }

    }

    class InstallMsvcLibrariesJob extends Job {

        public InstallMsvcLibrariesJob() {
            super("Install MSVC++ libraries");
        }

        /**
         * Runs the build setup task with this job's monitor. A CoreException becomes an error
         * status that points to the log; otherwise the job returns OK.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {

            IStatus status = Status.OK_STATUS;
            monitor.beginTask("Install MSVC++ libraries", IProgressMonitor.UNKNOWN);
            try {
                BGBuildSetupTask task = new BGBuildSetupTask();
                task.invoke(monitor);
            } catch (CoreException e) {
                status = Activator.reporter.newErrorStatus("Error installing MSVC++ libraries. See log file for details.", e);
            }
            monitor.done();
            return status;
        }
    }

}
