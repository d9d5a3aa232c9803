/*
 * Adds a launcher entry that opens a wizard for picking a software example, then either creates
 * the project through the normal project wizard pages or hands the example's project file to
 * another IDE. launch checks the preferred IDE and seeds the default part and kit selection from
 * the context. It then opens the examples wizard, fixed to the provider type declared below, with
 * a page-changing listener attached. Before the template selection page is shown, that listener
 * makes the template manager load templates for the chosen part and kit. In the type wizard, the
 * pages, the filter, finishing and template loading all branch on whether the preferred IDE id is
 * "simplicity".
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.templates.BaseTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.project.ui.wizards.BaseTemplateProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.NewMCUProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectSetupTypeInfo;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateKitPartSDKFilter;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateKitPartSDKToolchainFilter;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.KitPartAndSDKPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectChooseConfigsPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationAndImportModePage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.TemplateSelectionPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.types.BaseProjectWizardTypeProvider;
import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractLaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;

public class ExamplesLaunchItem extends AbstractLaunchItem {

	/**
	 * Serves both as the tile label and as the title of the error dialog in launch.
	 */
	private static final String TITLE = Messages.getString("ExamplesLaunchItem.title");

	public ExamplesLaunchItem() {
		super(TITLE, null, 2, ILaunchItem.ECategory.SOFTWARE, "icon_software_examples_36x36.png");
	}

	@Override
	public void launch(ILaunchContext context) {
		// Read again on every launch, so a preference change takes effect the next time the tile
		// is used.
		IDEPreferenceManager.IDE preferredIDE = IDEPreferenceManager.getPreferredIDE();
		
		// Ensure we have a preferred IDE
		if ("none".equals(preferredIDE.getId())) {				
			// An id of "none" stops the launch before any wizard is built.
			MessageDialog.openError(SWTUtils.getActiveShell(), TITLE, "In order to create a software example project, you must select a preferred IDE.");
			return;
		} 
		if ("simplicity".equals(preferredIDE.getId())) { 
			// When "simplicity" is preferred but not installed, installation is requested through
			// the context and this launch ends without opening the wizard.
			if (!IDELaunchItemsProvider.isSimplicityIDEInstalled()) {
				IDELaunchItemsProvider.requestSimplicityIDEInstallation(context);
				return;
			}
		}
		// Defaults are seeded only for the preferred IDE that the manager reports as its
		// simplicity IDE, and only when the context carries at least one part; the first part
		// becomes the default part.
		if (IDEPreferenceManager.getSimplicityIDE().equals(preferredIDE) && context.getParts().length > 0) {
			IPartDescriptor part = context.getParts()[0];
			Part.manager().setDefaultSelection(new IPartDescriptor[] { part });
			if (context.getKits().length <= 0) {
				// With no kits in the context, the first kit descriptor whose compatibility
				// accepts the part is chosen; if none matches, the kit default is left unchanged.
				for (IKitDescriptor kitDesc : Kit.manager().getAllDescriptors()) {
					PartCompatibility compat = PartCompatibility.from(kitDesc);
					if (compat.isCompatibleWith(part)) {
						Kit.manager().setDefaultSelection(new IKitDescriptor[] { kitDesc });
						break;
					}
				}
			} else {
				// With kits in the context, the first one is used as given, without a
				// compatibility check against the part.
				Kit.manager().setDefaultSelection(new IKitDescriptor[] { context.getKits()[0] });
			}
		}
		ExamplesLaunchItemProjectTypeProvider.ExamplesProjectWizard examplesWizard = new ExamplesLaunchItemProjectTypeProvider.ExamplesProjectWizard();
		// Must match ExamplesLaunchItemProjectTypeProvider.ID so the dialog uses that provider's
		// type wizard.
		examplesWizard.setFixedProjectWizardTypeId(ExamplesLaunchItemProjectTypeProvider.ID);
		
		SLSWizardDialog dialog = new SLSWizardDialog(SWTUtils.getActiveShell(), examplesWizard);
		// Registered before open so that the first change to the template selection page is
		// caught.
		dialog.addPageChangingListener(new LoadTemplatesPageChangingListener(examplesWizard));
		
		dialog.open();
	}
	
	public class LoadTemplatesPageChangingListener implements IPageChangingListener {
		
		ExamplesLaunchItemProjectTypeProvider.ExamplesProjectWizard wizard;
		
		public LoadTemplatesPageChangingListener(ExamplesLaunchItemProjectTypeProvider.ExamplesProjectWizard aWizard) {
			super();
			wizard = aWizard;
		}
		
		@Override
		public void handlePageChanging(PageChangingEvent event) {
		    // The source has to be a WizardDialog because the loading step is run through that
		    // dialog.
		    if (event.getTargetPage() instanceof TemplateSelectionPage 
		    		&& event.getSource() instanceof WizardDialog ) 
		    {
		    	
			    // run(false, false, ...) runs on the UI thread and cannot be cancelled, so the
			    // page change waits until loading returns; failures are only printed and the page
			    // change still goes ahead.
			    try {
					((WizardDialog) event.getSource()).run(false, false, new IRunnableWithProgress() {
								
					    @Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						    
							// fire up all templates discovery
							monitor.beginTask("Software examples", 2);
							monitor.subTask("loading");
							
							// Holds the part and kit chosen on the earlier kit, part and SDK page,
							// which the compatibility map is built from.
							INewProjectDescriptor projDesc = wizard.getWriteableProjectDescriptor();

							Map<String,String> filterInputMap = getCompatibilityInputMap(projDesc);
							
							// Only when exactly one job of this family is running does the page
							// get a listener on it; with zero or several jobs, none is attached.
							Job[] loadJobs = Job.getJobManager().find("Load All Software Examples");
							final TemplateSelectionPage targetPage = (TemplateSelectionPage)event.getTargetPage();
							if (loadJobs.length == 1) {
								TemplateSelectionPage.LoadTemplatesJobListener listenter = targetPage.new LoadTemplatesJobListener();
								loadJobs[0].addJobChangeListener(listenter);
								targetPage.setLoadAllTemplatesJobListener(listenter);
							}
							// Hands the part and kit compatibility map to the template manager
							// before the registry is checked.
							Template.manager(filterInputMap);

							monitor.worked(1);

							// An empty registry is reset and rebuilt synchronously with the same
							// map, and the page is told to reload, so the selection page does not
							// show an empty list.
							if (Template.manager().getRegistry().count() <= 0) {
								Template.manager().getRegistry().resetSync();
								Template.manager().ensureSync(filterInputMap);
								((TemplateSelectionPage)event.getTargetPage()).setReloadTemplates(true);
							}
							
							monitor.worked(1);
						
							monitor.done();
				    		
						}
				    });
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }
		}
	    
		/**
		 * Produces exactly two entries, keyed "partCompatKey" and "kitCompatKey", holding the
		 * descriptor's part id and kit id.
		 */
		protected Map<String,String> getCompatibilityInputMap(INewProjectDescriptor projDesc)
	    {
		    Map<String,String> compatibilityInput = new HashMap<String, String>();
			compatibilityInput.put("partCompatKey", projDesc.getPartId());
			compatibilityInput.put("kitCompatKey", projDesc.getKitId());
			return compatibilityInput;
	    }
	}

	/**
	 * This project type wizard provider is used for finding software examples
	 * to open in the preferred IDE. If Simplicity is preferred then it just
	 * opens in Simplicity using the normal project wizard machinery.
	 */
	public static class ExamplesLaunchItemProjectTypeProvider extends BaseProjectWizardTypeProvider {
		/**
		 * The same id is passed to setFixedProjectWizardTypeId in launch.
		 */
		public static final String ID = "com.pelnelio.studio.launcher.ui.exampleProjectTypeProvider";

		@Override
		public boolean acceptProjectTypeFor(ProjectSetupTypeInfo info) {
			// Returns false for every setup type, so this provider is reached only through the
			// fixed type id.
			return false;
		}

		@Override
		public IWizard createTypeWizard(IProjectWizard mainWizard) {
			// Each call builds a new type wizard around the main wizard.
			return new ExamplesProjectTypeWizard(mainWizard);
		}

		static class ExamplesProjectTypeWizard extends TemplateProjectWizard {

			/**
			 * Captured once, when the wizard is constructed; the page description below reads the
			 * preference again instead of using this field.
			 */
			IDEPreferenceManager.IDE preferredIDE = IDEPreferenceManager.getPreferredIDE();

			public ExamplesProjectTypeWizard(IProjectWizard mainWizard) {
				super(mainWizard);
			}

			@Override
			public void addPages() {
				// The anonymous page adds the preferred IDE id to the viewer filter and appends
				// one extra error node when templates are missing.
				templateSelectionPage = new TemplateSelectionPage("Example Project",
					    MessageFormat.format("Select the project template to open in {0}.", IDEPreferenceManager.getPreferredIDE().getLabel())) {
						@Override
						protected void setupFilter() {
							super.setupFilter();
							templateViewerFilter.setPreferredIDE(preferredIDE.getId());
						}

						@Override
						protected List<ErrorNode> createMissingTemplatesError() {
							List<ErrorNode> errors = super.createMissingTemplatesError();
							ErrorNode e1 = new TemplateSelectionPage.ErrorNode(this,
									MessageFormat.format("The preferred IDE ({0}) might not have examples for this part.",
											preferredIDE.getLabel()),
									3);
							e1.setParent(null);
							// Added after the errors built by the base page.
							errors.add(e1);
							return errors;
						}
				    };
				templateSelectionPage.setFilterBehavior(getTemplateFilter(), "Filter by part and SDK");
				addPage(templateSelectionPage);
				// The location and configuration pages are added only for an installed
				// "simplicity" IDE; for any other IDE the wizard ends at template selection.
				if (isPreferredIDESimplicity() && IDELaunchItemsProvider.isSimplicityIDEInstalled()) {
					projectLocationPage = new ProjectLocationAndImportModePage();
					projectConfigsPage = new ProjectChooseConfigsPage();
					addPage(projectLocationPage);
					addPage(projectConfigsPage);					
				}
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			private ITypedFilter<ITemplateDescriptor> getTemplateFilter() {
				if (isPreferredIDESimplicity()) {
					// The "simplicity" filter also takes the toolchain into account; other IDEs
					// filter by kit, part and SDK only. Raw casts adapt both filters to the typed
					// filter interface.
					return (ITypedFilter) new TemplateKitPartSDKToolchainFilter(getWriteableProjectDescriptor());
				} else {
					return (ITypedFilter) new TemplateKitPartSDKFilter(getWriteableProjectDescriptor());
				}
			    
	        }

			@Override
			public boolean canFinish() {
				// For IDEs other than "simplicity", Finish is enabled as soon as a template is
				// selected, because no later pages exist.
				if ("simplicity".equals(preferredIDE.getId()))
					return super.canFinish();
				else if (getTemplate(getWriteableProjectDescriptor()) != null) {
					return true;
				}
				return false;
			}

			@Override
			public boolean performFinish() {
				// For other IDEs, a job is scheduled and true is returned at once, so the dialog
				// closes before the project opens; errors surface as the job's status.
				if ("simplicity".equals(preferredIDE.getId()))
					return super.performFinish();
				else {
					Job job = new Job("Creating Example") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							monitor.beginTask("Launching project in " + preferredIDE.getLabel(), IProgressMonitor.UNKNOWN);

							IPath projectPath = null;

							ITemplate srcTemplate = getTemplate(getWriteableProjectDescriptor());
							try {
								// The property name is looked up from SupportedIDEs for the
								// preferred IDE id. Any exception from that lookup, the URI cast
								// or the path resolution becomes a "Could not open project" error
								// status.
								URI uri = (URI) srcTemplate.getProperty(TemplateProperties.SupportedIDEs.getFromProperty(preferredIDE.getId()).PROPERTY_PROJECT_FILE_URI);
								projectPath = URIUtils.resolveURIToPath(uri);
							} catch (Exception e) {
								return Activator.reporter.newErrorStatus("Could not open project", e);
							}

							// A null path opens nothing, yet the job still reports OK.
							if (projectPath != null) {
								LauncherProjectUtils.openInOtherIDE(projectPath, preferredIDE);
							}

							monitor.done();
							return Status.OK_STATUS;
						}
						
					};
					// Marks the job as user-initiated, so its progress is shown to the user.
					job.setUser(true);
					job.schedule();
				}
				return true;
			}

			@Override
			public INewProjectDescriptor getWriteableProjectDescriptor() {
				return super.getWriteableProjectDescriptor();
			}

			@Override
			protected BaseTemplateProjectWizard.LoadedTemplateInfo loadTemplate(ITemplateDescriptor templateDesc) {
				// For other IDEs the base loading is bypassed and the descriptor is wrapped in an
				// ExternalTemplate, whose properties performFinish reads for the project file URI.
				if (isPreferredIDESimplicity()) {
					return super.loadTemplate(templateDesc);
				}
				ExternalTemplate externalTemplate = new ExternalTemplate(templateDesc);
				BaseTemplateProjectWizard.LoadedTemplateInfo info = new BaseTemplateProjectWizard.LoadedTemplateInfo();
				info.template = externalTemplate;
				return info;
			}

			@Override
			protected IWorkbenchPage switchToProjectPerspective() {
				if (isPreferredIDESimplicity()) {
					return super.switchToProjectPerspective();
				} else {
					// Returning null leaves the current perspective unchanged when the example
					// opens in another IDE.
					return null;
				}
			}

			private boolean isPreferredIDESimplicity() {
				return "simplicity".equals(preferredIDE.getId());
			}
			
		}
		
		/**
		 * A template that only exposes its descriptor's properties, read by default from the
		 * "projectModelTemplate" scope; running its processes does nothing.
		 */
		private final static class ExternalTemplate extends BaseTemplate {
		    private ExternalTemplate(ITemplateDescriptor desc) {
		            super(desc, "com.pelnelio.studio.launcher.ui");
	        }

			@Override
			protected String getDefaultPropertyScope() {
				return "projectModelTemplate";
			}

			@Override
			public void executeTemplateProcesses(ITemplateContext context, IProgressMonitor monitor)
			        throws CoreException {
				// do nothing
			}

		}

		/**
		 * The main MCU project wizard, with the kit, part and SDK page using the launcher's own
		 * title and description; the two flags are passed to that page as given.
		 */
		static class ExamplesProjectWizard extends NewMCUProjectWizard {
			@Override
			protected KitPartAndSDKPage createKitPartAndSDKPage() {
				return new KitPartAndSDKPage(Messages.getString("ExamplesLaunchItem.pageTitle"), Messages.getString("ExamplesLaunchItem.pageDescription"), true, false);
			}
			
		}
		
	}
	
}
