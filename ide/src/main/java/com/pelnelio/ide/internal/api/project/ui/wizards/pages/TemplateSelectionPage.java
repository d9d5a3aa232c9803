/*
 * Shows every template from the template registry in a tree, with a selection listener that stores
 * the chosen template id in the wizard's NewProjectDescriptor. An optional check box turns the
 * filter set by setFilterBehavior on and off. The content provider applies that same viewer filter
 * itself, so it can tell when nothing passes. In that case it builds error nodes and shows them as
 * the tree instead of templates. Templates are read again when the page is shown after
 * setReloadTemplates(true), or when a LoadTemplatesJobListener's job ends.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.project.ui.wizards.BaseTemplateProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.NewProjectDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Lists the project templates for choosing the one the project is made from. A check box applies
 * the filter of {@link #setFilterBehavior(ITypedFilter, String)}. When no template passes the
 * filters, the page shows error nodes (see {@link #createMissingTemplatesError()}) instead.
 */
public class TemplateSelectionPage extends WizardPage {

	/**
	 * Keeps the templates the filter behavior accepts while its check box is checked, and, with a
	 * preferred IDE, those with a project file for that IDE. Error nodes always pass.
	 */
	public static class TemplateViewerFilter extends ViewerFilter {

		/**
		 * Assigned directly by setupFilter from the page's filter behavior, so it is set only when
		 * the page creates its control.
		 */
		private ITypedFilter<ITemplateDescriptor> filter;

		private String preferredIDE;

		/**
		 * Follows the filter check box; starts true to match the box's initial checked state.
		 */
		private boolean enabled = true;

		public void setPreferredIDE(String ideId) {
			this.preferredIDE = ideId;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Error nodes and any other non-template element always pass, so the error messages
			// are never filtered out.
			if (!(element instanceof ITemplateDescriptor)) {
				return true;
			}
			ITemplateDescriptor template = (ITemplateDescriptor) element;
			if (enabled && filter != null && !filter.accept(template)) {
				return false;
			}
			if (preferredIDE != null) {
				// A preferred IDE id that maps to no known IDE rejects every template, since ide
				// is then null.
				TemplateProperties.SupportedIDEs ide = TemplateProperties.SupportedIDEs.getFromProperty(preferredIDE);
				return ide != null && template.getProperty(ide.PROPERTY_PROJECT_FILE_URI) != null;
			}
			return true;
		}
	}

	/**
	 * A message shown in the list instead of templates. A node is made below the page's first
	 * error node, if there is one, unless its parent is set otherwise.
	 */
	public static class ErrorNode {

		private final String message;

		private final int type;

		private ErrorNode parent;

		/**
		 * @param type
		 *            an {@link IMessageProvider} type, e.g. {@link IMessageProvider#ERROR}
		 */
		public ErrorNode(TemplateSelectionPage page, String message, int type) {
			this.message = message;
			this.type = type;
			// The parent is taken from the page when the node is built, so nodes made after
			// createMissingTemplatesError sets rootErrorNode become its children.
			this.parent = page.rootErrorNode;
		}

		/**
		 * @param parent
		 *            the node this one is shown below; null for a top-level node
		 */
		public void setParent(ErrorNode parent) {
			this.parent = parent;
		}

		public ErrorNode getParent() {
			return parent;
		}

		public String getMessage() {
			return message;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Shows the templates again once the job that loads them is done.
	 */
	public class LoadTemplatesJobListener extends JobChangeAdapter {
		@Override
		public void done(IJobChangeEvent event) {
			// Removes itself so it runs once per job.
			event.getJob().removeJobChangeListener(this);
			// done runs on the job's thread, so the reload is posted to the UI thread. By then the
			// page may be gone, which the disposed check covers.
			Display.getDefault().asyncExec(() -> {
				if (viewer != null && !viewer.getControl().isDisposed()) {
					// Sets the flag only for reloadTemplates to clear it again, keeping the flag
					// in step with an immediate reload.
					setReloadTemplates(true);
					reloadTemplates();
				}
			});
		}
	}

	protected TemplateViewerFilter templateViewerFilter;

	private ITypedFilter<ITemplateDescriptor> filterBehavior;

	private String filterLabel;

	private TreeViewer viewer;

	/**
	 * Starts true so the first time the page is shown it loads the templates.
	 */
	private boolean reloadTemplates = true;

	/**
	 * Parent given to new ErrorNodes; null makes them top-level.
	 */
	private ErrorNode rootErrorNode;

	/**
	 * The nodes getChildren reads, replaced each time getElements finds no templates.
	 */
	private List<ErrorNode> errorNodes = new ArrayList<ErrorNode>();

	private LoadTemplatesJobListener loadAllTemplatesJobListener;

	public TemplateSelectionPage(String title, String description) {
		super(TemplateSelectionPage.class.getName());
		setTitle(title);
		setDescription(description);
		setPageComplete(false);
	}

	/**
	 * Sets the filter applied while the check box with the given label is checked.
	 */
	public void setFilterBehavior(ITypedFilter<ITemplateDescriptor> filter, String label) {
		this.filterBehavior = filter;
		this.filterLabel = label;
	}

	public void setLoadAllTemplatesJobListener(LoadTemplatesJobListener listener) {
		this.loadAllTemplatesJobListener = listener;
	}

	/**
	 * @param reload
	 *            true to read the templates again when the page is next shown
	 */
	public void setReloadTemplates(boolean reload) {
		this.reloadTemplates = reload;
	}

	/**
	 * Creates the filter of the list.
	 */
	protected void setupFilter() {
		templateViewerFilter = new TemplateViewerFilter();
		templateViewerFilter.filter = filterBehavior;
	}

	/**
	 * @return the error nodes shown when no template passes the filters
	 */
	protected List<ErrorNode> createMissingTemplatesError() {
		List<ErrorNode> errors = new ArrayList<ErrorNode>();
		// Cleared first so the root node gets a null parent and is top-level; then set so the
		// nodes after it are its children.
		rootErrorNode = null;
		ErrorNode root = new ErrorNode(this, "No project templates found.", IMessageProvider.ERROR); //$NON-NLS-1$
		errors.add(root);
		rootErrorNode = root;
		errors.add(new ErrorNode(this, "Install the software of the part to get its templates.", //$NON-NLS-1$
				IMessageProvider.INFORMATION));
		// The hint to uncheck the filter is added only while a filter behavior exists and its box
		// is checked.
		if (filterBehavior != null && templateViewerFilter.enabled) {
			errors.add(new ErrorNode(this, "Uncheck \"" + filterLabel + "\" to see all templates.", //$NON-NLS-1$ //$NON-NLS-2$
					IMessageProvider.INFORMATION));
		}
		return errors;
	}

	@Override
	public void createControl(Composite parent) {
		// Must run first, because the check-box listener, the content provider and the viewer all
		// use templateViewerFilter.
		setupFilter();
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(c);
		if (filterBehavior != null) {
			final Button filterButton = new Button(c, SWT.CHECK);
			filterButton.setText(filterLabel);
			filterButton.setSelection(true);
			filterButton.addListener(SWT.Selection, e -> {
				templateViewerFilter.enabled = filterButton.getSelection();
				refresh();
			});
		}
		viewer = new TreeViewer(c, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 250).applyTo(viewer.getControl());
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				List<Object> templates = new ArrayList<Object>();
				// The input is the registry's descriptor array. Each element is tested with the
				// same filter the viewer uses, so an empty result here means the viewer would show
				// nothing.
				for (Object template : (Object[]) input) {
					if (templateViewerFilter.select(viewer, null, template)) {
						templates.add(template);
					}
				}
				if (!templates.isEmpty()) {
					return templates.toArray();
				}
				// With no template left, the error tree is rebuilt and its top-level nodes become
				// the elements; getChildren(null) returns the nodes whose parent is null.
				errorNodes = createMissingTemplatesError();
				return getChildren(null);
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				List<ErrorNode> children = new ArrayList<ErrorNode>();
				for (ErrorNode node : errorNodes) {
					// Compared by identity: a node belongs under the exact ErrorNode object set as
					// its parent.
					if (node.getParent() == parentElement) {
						children.add(node);
					}
				}
				return children.toArray();
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof ErrorNode ? ((ErrorNode) element).getParent() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof ErrorNode && getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ErrorNode) {
					return ((ErrorNode) element).getMessage();
				}
				// Elements are only ErrorNodes or template descriptors, so anything that is not an
				// ErrorNode is a template.
				return ((ITemplateDescriptor) element).getLabel();
			}

			@Override
			public Image getImage(Object element) {
				if (!(element instanceof ErrorNode)) {
					return null;
				}
				switch (((ErrorNode) element).getType()) {
				case IMessageProvider.ERROR:
					return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
				case IMessageProvider.WARNING:
					return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
				default:
					// INFORMATION and any other type get the info icon.
					return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
				}
			}
		});
		// Applied again by the viewer. It passes the error nodes, so getElements' result reaches
		// the tree unchanged.
		viewer.addFilter(templateViewerFilter);
		viewer.addSelectionChangedListener(e -> {
			Object selected = ((IStructuredSelection) e.getSelection()).getFirstElement();
			// Selecting an error node, or clearing the selection, stores a null template id and
			// makes the page incomplete.
			String id = selected instanceof ITemplateDescriptor ? ((ITemplateDescriptor) selected).getId() : null;
			((NewProjectDescriptor) ((BaseTemplateProjectWizard) getWizard()).getWriteableProjectDescriptor()).setTemplateId(id);
			setPageComplete(id != null);
		});
		setControl(c);
	}

	@Override
	public void setVisible(boolean visible) {
		// Reading templates only while the flag is set keeps the selection and expansion when the
		// user comes back to the page.
		if (visible && reloadTemplates) {
			reloadTemplates();
		}
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		// Only drops the page's reference; the listener itself is left on its job.
		loadAllTemplatesJobListener = null;
		super.dispose();
	}

	private void reloadTemplates() {
		// Cleared before setInput, so a LoadTemplatesJobListener that ends later can request
		// another reload.
		reloadTemplates = false;
		viewer.setInput(Template.manager().getRegistry().getAllDescriptors());
		// Expanding shows the error nodes under the root node when no template is listed.
		viewer.expandAll();
	}

	private void refresh() {
		// refresh calls getElements again, so after the filter box is toggled the templates or
		// error nodes are rebuilt from the current filter state.
		viewer.refresh();
		viewer.expandAll();
	}
}
