/*
 * Drives a JFace wizard for adding and removing packages, built around one shared
 * IPackageInstallationWork that every page edits. setFirstTime must be called before addPages: in
 * first-time mode only the minimal first-time page and the summary page are added, otherwise the
 * parts, tools and optional pages take its place. A work listener refreshes the customize pages
 * whenever selections or configuration change, and a page-changing listener on the dialog reruns
 * the size estimate when the user leaves the first-time page. Finishing applies the work to the
 * core installer inside a forked, cancelable progress run, then asks for a restart.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.studio.internal.api.installer.core.BasePackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.IPackageWizardPage;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.Activator;
import com.pelnelio.studio.internal.installer.ui.utils.ProductUIUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;

public class CustomizeInstallWizard extends Wizard{

	/**
	 * Set only in first-time mode and null otherwise, so identity checks against it never match a
	 * page in the other mode.
	 */
	private IFirstTimeInstallPage firstTimeInstallPage;
	private CustomizePartsPage customizePartsPage;
	private CustomizeToolsPage customizeToolsPage;
	private CustomizeOptionalPage customizeOptionalPage;
	/**
	 * Reached only through performFinish, which calls showPage on it; getNextPage ends the page
	 * chain before it.
	 */
	private InstallSummaryProgressPage progressPage;
	/**
	 * Created for the work in the constructor and disposed in dispose; the page-changing listener
	 * reschedules it.
	 */
	private InstallSizeEstimator estimator;
	private InstallerUI installerUI;
	private IPackageInstallationWork installerWork;
	private boolean firstTime;
	private BasePackageInstallationWorkListener workListener;
	
	public CustomizeInstallWizard(InstallerUI installerUI, IPackageInstallationWork work){
		this.installerUI = installerUI;
		this.installerWork = work;
		estimator = installerUI.createInstallSizeEstimatorForWork(work);
		setWindowTitle(Messages.getString("CustomizeInstallWizard.titleAddRemovePackages")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui","images/banner_addremove_yellowarrow_75x66.png"));
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// Reads firstTime here, so calling setFirstTime after this method no longer changes which
		// pages exist.
		if(firstTime){
			firstTimeInstallPage = new FirstTimeInstallMinimalPage(installerWork,estimator,installerUI);
			addPage(firstTimeInstallPage);
		}
		
		// if minimal, do not include these
		if(!(firstTimeInstallPage instanceof FirstTimeInstallMinimalPage)){
			// When firstTime is false, firstTimeInstallPage is still null and null instanceof
			// yields false, so these three pages are added; in first-time mode they never exist
			// and their fields stay null.
			customizePartsPage = new CustomizePartsPage(installerWork,estimator);
			addPage(customizePartsPage);
			
			customizeToolsPage = new CustomizeToolsPage(installerWork,estimator);
			addPage(customizeToolsPage);
			
			customizeOptionalPage = new CustomizeOptionalPage(installerWork,estimator);
			addPage(customizeOptionalPage);
		}
		
		progressPage = new InstallSummaryProgressPage(installerWork);
		addPage(progressPage);
		
		workListener = new BasePackageInstallationWorkListener(){
			private void doUpdateWork(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> states) {
				// Walks forward from the current page along getNextPage, so pages before the
				// current one are not refreshed.
				IWizardPage page = CustomizeInstallWizard.this.getContainer().getCurrentPage();
				while(page != null){
					if(page instanceof BaseCustomizePage){
						((BaseCustomizePage)page).refreshAvailable();
						((BaseCustomizePage)page).updatePageState();
					}
					page = page.getNextPage();
				}
			}
			
			public void changedConfiguration(IPackageInstallationWork work, IPackageConfiguration oldConf, IPackageConfiguration conf) {
				// Posts the refresh to the UI thread; the getShell check skips it when the wizard
				// has no shell.
				Display.getDefault().asyncExec(() -> { if (getShell() != null) doUpdateWork(work,Collections.<IPackageDescriptor, PackageWorkState>emptyMap()); });
			}
			
			public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> states) {
				Display.getDefault().asyncExec(() -> { if (getShell() != null) doUpdateWork(work,states); });
			}
		};
		// Removed again in dispose, which keeps the registration paired with this method.
		installerWork.addListener(workListener);
		// select the replacements of replaced packages that are currently installed
		PackageUpdatesInfo updatesInfo = installerWork.getPackageUpdatesInfo();
		if(updatesInfo != null){
			Map<IPackageDescriptor, PackageWorkState> addReplacedPackages = new HashMap<IPackageDescriptor, PackageWorkState>();
			// For an entry mapping A to B, if B has any install state other than NOT_INSTALLED, A
			// is added as INSTALL; if B is NOT_INSTALLED, A is left as it is.
			for(Map.Entry<IPackageDescriptor, IPackageDescriptor> ent : updatesInfo.getReplacedPackageMap().entrySet()){
				if(installerWork.getCurrentState().getInstallState(ent.getValue()) != PackageInstallState.NOT_INSTALLED){
					addReplacedPackages.put(ent.getKey(), PackageWorkState.INSTALL);
				}
			}
			
			installerWork.updateWorkStates(addReplacedPackages);
		}
		
		super.addPages();
	}
	
	public IWizardPage getStartingPage(){
		// Returns whichever of the two pages addPages actually created, since in each mode the
		// other one is null.
		return firstTime ? firstTimeInstallPage : customizePartsPage;
	}


	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
		if(wizardContainer instanceof WizardDialog){
			((WizardDialog)wizardContainer).addPageChangingListener(new IPageChangingListener() {
				
				public void handlePageChanging(PageChangingEvent event) {
					// Matches only a forward step from the first-time page to its immediate next
					// page; Back or a jump to another page leaves selections and the estimate
					// alone.
					if(event.getCurrentPage() == firstTimeInstallPage && ((IWizardPage)event.getCurrentPage()).getNextPage() == event.getTargetPage()){
						if(event.getTargetPage() instanceof IPackageWizardPage){
							if(firstTime){
								// Selection comes before scheduleUpdate so the new estimate
								// includes every package just selected.
								ensureInstallAll();
							}
							estimator.scheduleUpdate(installerWork);
						}
					}
					
				}
			});
		}
	}

	/**
	 * Starting after the first-time page, each package page reloads what is available before all
	 * of it is selected for install.
	 */
	protected void ensureInstallAll(){
		IWizardPage page = firstTimeInstallPage.getNextPage();
		while(page != null){
			if(page instanceof IPackageWizardPage){
				((IPackageWizardPage)page).refreshAvailable();
				((IPackageWizardPage)page).selectAll(true);
			}
			page = page.getNextPage();
		}
	}


	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// A non-custom first-time page has no next page, so Finish is the only way forward from
		// it.
		if(page == firstTimeInstallPage && !firstTimeInstallPage.isCustom()){
			return null;
		}

		// Ending the chain here keeps Next from reaching the progress page.
		if(page == customizeOptionalPage){
			return null;
		}

		return super.getNextPage(page);
	}
	
	public CustomizePartsPage getCustomizePartsPage(){
		return customizePartsPage;
	}
	
	@Override
	public boolean canFinish() {
		// On the first-time page, Finish depends on that page alone; elsewhere the default
		// requires every page to be complete.
		if(getContainer().getCurrentPage() == firstTimeInstallPage){
			if(firstTimeInstallPage.isPageComplete()){
				return true;
			} else {
				return false;
			}
		} else {
			return super.canFinish();
		}
	}

	@Override
	public boolean performFinish() {
		final IPackageInstallationWork work;
		if(getContainer().getCurrentPage() == firstTimeInstallPage){
			work = firstTimeInstallPage.getInstallerWork();
		} else {
			work = installerWork;
		}
		
		final Set<Object> pairs = new HashSet<Object>();
		
		// Returning false keeps the dialog open; the first-time page may supply a null work.
		if(work == null){
			return false;
		}
		
		// Only a custom first-time run on the minimal page collects default product items, which
		// are stored after a successful install.
		if(firstTime && firstTimeInstallPage.isCustom() && firstTimeInstallPage instanceof FirstTimeInstallMinimalPage){
			Set<Object> kitPartDevice = ((FirstTimeInstallMinimalPage)firstTimeInstallPage).getDefaultProduct();
			if(kitPartDevice != null){
				pairs.addAll(kitPartDevice);
			}
		}
		
		
		progressPage.setWork(work);
		// Shown before the run so the summary page is visible while it reports progress.
		getContainer().showPage(progressPage);
		
		SLSWizardDialog dialog = (SLSWizardDialog) getContainer();
		try {
			// Both flags are true: the runnable runs off the UI thread and the user may cancel it.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				    IPartManager partMgr = work.getRegistryInfo().getPartManager();
				    IKitManager kitMgr = work.getRegistryInfo().getKitManager();
				    
					// A non-custom first-time install disables every kit and part before applying
					// the work; a failure to disable is ignored and the install continues.
					if(firstTime && !firstTimeInstallPage.isCustom()){
						// turn off all kits
						try{
							kitMgr.disable(kitMgr.getAllDescriptors());
						} catch (CoreException ignore){
							//ignore
						}
						
						// turn off all the parts.
						try{
							partMgr.disable(partMgr.getAllDescriptors());
						} catch (CoreException ignore){
							//ignore
						}
					} 
					CoreInstaller installer = installerUI.getInstaller();
					// The shared installer is reset before the work is applied to it, and the
					// progress page gets the same instance before it runs.
					installer.reset();
					work.applyTo(installer);
					progressPage.setInstaller(installer);
					try {
						installerUI.getInstallerUI().run(monitor);
						// A cancel the installer run does not report as an exception still becomes
						// InterruptedException, which makes performFinish return false.
						if (monitor.isCanceled()) {
							throw new InterruptedException();
						}
						if(pairs != null){
							// Device identifier containers are saved as selected connected device
							// ids and nested Sets as items; other objects are skipped.
							for(Object kitPartDevice : pairs){
								if(kitPartDevice instanceof IDeviceIdentifierContainer){
									ProductUIUtils.storeSelectedConnectedDeviceIds((IDeviceIdentifierContainer) kitPartDevice);
								} else if(kitPartDevice instanceof Set){
									ProductUIUtils.storeItems((Set) kitPartDevice);
								}
							}
						}
						
					} catch (CoreException e) {
						// CANCEL severity counts as a user cancel, not as an error to show.
						if(e.getStatus().getSeverity() == IStatus.CANCEL){
							throw new InterruptedException();
						}
						throw new InvocationTargetException(e);
					} catch(InterruptedException e){
						throw e;
					} catch (Throwable e) {
						throw new InvocationTargetException(e);
					} finally {
						// Runs after success, cancel and failure alike.
						InstallerUtils.refreshNextStartup();
						IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
					}
				}
			});
			// In a PDE launch, a balloon tooltip stays up while events are pumped for about 5000
			// ms; clicking it makes this return false, leaving the wizard open on the summary page
			// instead of prompting a restart.
			if (DevModeUtils.isPlatformPDELaunch()) {
				final ToolTip tip = new ToolTip(getShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
				tip.setText(Messages.getString("CustomizeInstallWizard.tooltipDEVMode")); //$NON-NLS-1$
				tip.setMessage(Messages.getString("CustomizeInstallWizard.messageClickDialogForSummary")); //$NON-NLS-1$
				tip.setAutoHide(false);
				tip.setVisible(true);
				final boolean[] clicked = new boolean[1];
				tip.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						clicked[0] = true;
					}
				});
				long timeout = System.currentTimeMillis() + 5000;
				while (timeout > System.currentTimeMillis()) {
					Display.getDefault().syncExec(new Runnable() {

						public void run() {
							// Dispatches events until one is handled or the tip is disposed,
							// sleeping while the queue is empty; the outer loop repeats this until
							// the deadline passes.
							while (!Display.getDefault().readAndDispatch() && !tip.isDisposed()) {
								Display.getDefault().sleep();
							}
						}
					});
				}
				tip.dispose();
				if (clicked[0]) {
					return false;
				}
			}
			InstallerUI.promptRestart();
			return true;
		} catch (InvocationTargetException e) {
			// Reports the wrapped cause and keeps the wizard open.
			InstallerUI.showInstallerError(e.getCause());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}

	@Override
	public void dispose() {
		// Undoes what the constructor and addPages set up.
		estimator.dispose();
		installerWork.removeListener(workListener);
		super.dispose();
	}

	public boolean needsPreviousAndNextButtons() {
		// Back and Next are hidden in first-time mode.
		return !firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	public boolean isFirstTime() {
		return firstTime;
	}
}
