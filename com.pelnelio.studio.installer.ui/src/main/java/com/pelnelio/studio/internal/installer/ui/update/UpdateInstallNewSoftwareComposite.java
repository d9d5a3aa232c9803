/*
 * Lists the new packages from a PackageUpdatesInfo in a checkbox tree grouped by page type, beside
 * a browser pane that shows release notes for the selected package. setUpdatesInfo builds an
 * installable-unit lookup and files packages into categoryToPackageMap. go then binds that map as
 * the tree input, checks everything, and forwards check changes to the installation work as
 * INSTALL or null states. A WorkListener registered by setWork re-derives the optional feature
 * software on configuration changes and merges it into the OTHER category. updateForReview freezes
 * the checked state, and applyUpdates sends every checked package to the installer work as
 * INSTALL.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.html.HtmlDocument;
import com.pelnelio.ide.internal.api.core.html.HtmlParagraph;
import com.pelnelio.ide.internal.api.core.html.HtmlRawData;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.releasenotes.P2ReleaseNotesReader;
import com.pelnelio.ide.internal.api.installer.core.releasenotes.ReleaseNotesFormatter;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.custom.InfoWindowButton;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.api.ui.viewers.ICheckGreyTreeHelperListener;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * This composite shows the new software that is available to update the
 * active profile.
 *
 */
public class UpdateInstallNewSoftwareComposite extends Composite implements IUpdateInstallComposite {

	@Override
	public void setFocusControl() {
		packageViewer.getControl().setFocus();
	}


	/**
	 * Reacts only to configuration changes, recomputing the optional software listed under OTHER;
	 * selection-state changes are ignored.
	 */
	private class WorkListener implements
			IPackageInstallationWorkListener {

		@Override
		public void changedSelections(
				IPackageInstallationWork work,
				Map<? extends IPackageDescriptor, PackageWorkState> states) {
		}

		@Override
		public void changedConfiguration(
				IPackageInstallationWork work,
				IPackageConfiguration oldConf,
				IPackageConfiguration conf) {
			updateOptionalSoftware();
		}
	}

	/**
	 * The widgets must exist before hookEvents, because the selection listener it adds uses
	 * packageViewer, infoButton and notesBrowser.
	 */
	public UpdateInstallNewSoftwareComposite(Composite parent, int style) {
		super(parent, style);
		GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(this);
		createTreeAndNotes(this);
		hookEvents();
	}

	private void createTreeAndNotes(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
		sash.setSashWidth(12);
		sash.setBackground(sash.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		createTree(sash);
		createNotes(sash);
		// One weight per sash child: the tree and the notes pane each get half the width.
		sash.setWeights(new int[] { 50, 50});
	}

	/**
	 * Shared icon for every tree element that is not a package descriptor, i.e. the category
	 * nodes.
	 */
	private static URI categoryURI = ImageUtils.getImageURI(ImageUtils.BULLET, UpdateInstallNewSoftwareComposite.class);

	private void createTree(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		packagesLabel = new Label(composite, SWT.WRAP);
		packagesLabel.setText(Messages.getString("UpdateInstallNewSoftwareComposite.labelPackages")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(packagesLabel);

		packageViewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		LayoutUtils.createIndented(composite).applyTo(packageViewer.getTree());
		packageViewer.getTree().setHeaderVisible(false);
		packageViewer.getTree().setLinesVisible(false);
		// Caches one 16x16 image per element and disposes all of them when the provider is
		// disposed; elements whose icon cannot be loaded are not cached, so the lookup runs again
		// on each call.
		packageViewer.setLabelProvider(new DescribableLabelProvider() {
			private Map<Object, Image> images = new HashMap<Object, Image>();

			@Override
			public void dispose() {
				for (Image image : images.values()) {
					image.dispose();
				}
				images.clear();
				super.dispose();
			}

			@Override
			public Image getImage(Object element) {
				Image image = images.get(element);
				if (image != null) {
					return image;
				}
				URI imgURI = null;
				if (element instanceof IPackageDescriptor) {
					IPackageDescriptor desc = (IPackageDescriptor) element;
					imgURI = desc.getIconUri();
				} else {
					imgURI = categoryURI;
				}
				ImageDescriptor desc = null;
				if (imgURI != null) {
					// A malformed URL leaves desc null, so the default image from the superclass
					// is used.
					try {
						desc = ImageDescriptor.createFromURL(imgURI.toURL());
					} catch (MalformedURLException e) {
						//fall-through with null result.
					}
				}
				if (desc != null) {
					image = desc.createImage();
					// Scaling produces a new image, so the unscaled original is disposed right
					// away and only the scaled copy is kept in the cache.
					Image scaled = ImageUtils.scaleImage(UpdateInstallNewSoftwareComposite.this.getDisplay(), image, new Point(16, 16));
					image.dispose();
					image = scaled;
					images.put(element, image);
				}
				if (image != null) {
					return image;
				}
				return super.getImage(element);
			}
		});
		// Roots are the keys of categoryToPackageMap and children are their package sets; the
		// viewer input is not read, so refresh picks up edits to the map directly.
		packageViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean hasChildren(Object element) {
				// Category nodes report children even when their set is missing; getChildren then
				// returns an empty array.
				if (element instanceof String || element instanceof EPageType) {
					return true;
				}
				return false;
			}

			@Override
			public Object getParent(Object element) {
				if (element instanceof IPackageDescriptor) {
					IPackageDescriptor pkg = (IPackageDescriptor) element;
					return pkg.getPageType();
				}
				return null;
			}

			@Override
			public Object[] getElements(Object inputElement) {
				return categoryToPackageMap.keySet().toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				Set<?> kids = categoryToPackageMap.get(parentElement);
				if (kids == null) {
					return new Object[0];
				}
				return kids.toArray();
			}
		});
		// Package descriptors sort by label ahead of any other element; strings sort
		// alphabetically, page types by enum order, and any other pair falls back to the default
		// sorter.
		packageViewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof IDescriptor && e2 instanceof IDescriptor) {
					// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
					return ((IDescriptor) e1).getLabel().compareTo(((IDescriptor) e2).getLabel());
				}
				if (e1 instanceof IDescriptor) {
					return -1;
				}
				if (e2 instanceof IDescriptor) {
					return 1;
				}
				if (e1 instanceof String && e2 instanceof String) {
					return ((String) e1).compareTo((String) e2);
				}
				if (e1 instanceof EPageType&& e2 instanceof EPageType) {
					return ((EPageType) e1).compareTo((EPageType)e2);
				}
				return super.compare(viewer, e1, e2);
			}
		});
	}

	private CheckboxTreeViewer packageViewer;
	/**
	 * Keys are categories (EPageType values), values the packages filed under them; go binds this
	 * map as the viewer input.
	 */
	private Map<Object, Set<IPackageDescriptor>> categoryToPackageMap = new HashMap<Object, Set<IPackageDescriptor>>();

	/**
	 * Relevant optional feature packages from the last updateOptionalSoftware call, kept so the
	 * next call can compute what was added or removed.
	 */
	private Set<IPackageDescriptor> optionalSoftware = new HashSet<IPackageDescriptor>();

	private Browser notesBrowser;
	private PackageUpdatesInfo updatesInfo;
	private CheckGreyTreeHelper<Object> checkHelper;
	private InfoWindowButton infoButton;
	private Label packagesLabel;
	private IPackageInstallationWork work;
	private WorkListener workListener;
	private ReleaseNotesFormatter releaseNotesFormatter;
	/**
	 * Release-notes documents built on first selection of a package and reused for later
	 * selections.
	 */
	private Map<IPackageDescriptor, HtmlDocument> releaseNotesHtmlMap =
			new HashMap<IPackageDescriptor, HtmlDocument>();
	/**
	 * Maps each installable-unit id to a unit from the updates map keys; if two units share an id,
	 * the last one iterated wins.
	 */
	private Map<String, IInstallableUnit> iuIdsToIusMap;
	private ICheckGreyTreeHelperListener<Object> checkHelperListener;

	/**
	 * Builds the description label with the info button on one row, then a bordered browser, and
	 * sets up the formatter to emit only the notes body.
	 */
	private void createNotes(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Composite labelAndButton = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(labelAndButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labelAndButton);

		Label label = new Label(labelAndButton, SWT.NONE);
		label.setText(Messages.getString("UpdateInstallNewSoftwareComposite.labelDescription")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

		infoButton = new InfoWindowButton(labelAndButton, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(infoButton);

		Composite browserHolder = new Composite(composite, SWT.BORDER);
		LayoutUtils.createIndented(label).applyTo(browserHolder);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(browserHolder);
		notesBrowser = new Browser(browserHolder, SWT.FLAT);
		LayoutUtils.createIndented(composite).grab(true, true).hint(SWT.DEFAULT, 800).applyTo(notesBrowser);
		releaseNotesFormatter = new ReleaseNotesFormatter();
		// Appends to the formatter's existing CSS overrides, so the rules added here are layered
		// on top of those.
		StringBuilder builder = new StringBuilder(String.valueOf(releaseNotesFormatter.getCssOverrides()));
		builder.append("html { min-width: 100px; margin: 0px; padding: 0px }\n"); //$NON-NLS-1$
		builder.append("h2 { border-top: none; }\n"); //$NON-NLS-1$
		builder.append("body { font-size: smaller };\n"); //$NON-NLS-1$
		releaseNotesFormatter.setCssOverrides(builder.toString());
		// Header, footer, table of contents and change lists are turned off so only the notes
		// themselves fill the narrow pane.
		releaseNotesFormatter.setShowHeader(false);
		releaseNotesFormatter.setShowFooter(false);
		releaseNotesFormatter.setShowTOC(false);
		releaseNotesFormatter.setShowChanges(false);
	}

	protected void hookEvents() {
		packageViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// With a multi-selection only the first element decides what the notes pane and
				// info button show.
				Object obj = selection.getFirstElement();
				// A category node, or an empty selection, disables the info button and shows the
				// prompt text instead of notes.
				if (!(obj instanceof IPackageDescriptor)) {
					infoButton.setEnabled(false);
					clearReleaseNotes();
					return;
				}
				IPackageDescriptor pkg = (IPackageDescriptor) obj;
				updateForPackage(pkg);

				String infoText = makeInfoWindowText(pkg);
				// An empty info text means the package has no summary, link or screenshot, so the
				// button is blanked and disabled.
				if (infoText.isEmpty()) {
					infoButton.setText("");
					infoButton.setEnabled(false);
				} else {
					infoButton.setText(infoText);
					infoButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Builds the document lazily: reads the release notes of the package's installable units
	 * against the updates map, relative to the effective profile timestamp. With no notes and no
	 * description, a placeholder message is cached instead. Otherwise the description, or the
	 * label when that is empty, is inserted as the first body paragraph.
	 */
	private void updateForPackage(IPackageDescriptor pkg) {
		String desc = pkg.getDescription();
		HtmlDocument doc = releaseNotesHtmlMap.get(pkg);
		if (doc == null) {
			Collection<IInstallableUnit> associatedIUs = fetchAssociatedIUs(pkg);
			P2ReleaseNotesReader releaseNotes = new P2ReleaseNotesReader(
					associatedIUs, updatesInfo.getUpdatesMap(), new NullProgressMonitor());
			doc = releaseNotesFormatter.createReleaseNotesHtmlDocument(releaseNotes,
					P2InstallerUtils.getEffectiveProfileTimestamp());
			if (doc.isEmptyText() && TextUtils.isEmpty(desc)) {
				doc = formatInfoMessageHTMLDocument(Messages.getString("UpdateInstallNewSoftwareComposite.textNoReleaseNotes")); //$NON-NLS-1$
			} else {
				if (TextUtils.isEmpty(desc)) {
					desc = pkg.getLabel();
				}
				// Index 0 puts the description above the release-notes content.
				doc.body().children().add(0, new HtmlParagraph(desc));
			}
			releaseNotesHtmlMap.put(pkg, doc);
		}
		notesBrowser.setText(doc.format(), true);
	}

	protected void clearReleaseNotes() {
		notesBrowser.setText(
				formatInfoMessageHTML(Messages.getString("UpdateInstallNewSoftwareComposite.textSelectReleaseNotes")), true); //$NON-NLS-1$
	}

	/**
	 * Uses the same CSS rules as the release-notes formatter so both kinds of page look alike; the
	 * message is inserted as raw markup inside an italic tag.
	 */
	private HtmlDocument formatInfoMessageHTMLDocument(String msg) {
		HtmlDocument doc = new HtmlDocument(null);
		StringBuilder builder = new StringBuilder();
		builder.append("html { min-width: 100px; margin: 0px; padding: 0px }\n"); //$NON-NLS-1$
		builder.append("h2 { border-top: none; }\n"); //$NON-NLS-1$
		builder.append("body { font-size: smaller };\n"); //$NON-NLS-1$
		doc.addCSS(builder.toString());
		// Resets the builder so it can be reused for the body markup.
		builder.setLength(0);
		builder.append("<i>"); //$NON-NLS-1$
		builder.append(msg);
		builder.append("</i>"); //$NON-NLS-1$
		doc.body().add(new HtmlRawData(builder.toString()));
		return doc;
	}

	private String formatInfoMessageHTML(String msg) {
		return formatInfoMessageHTMLDocument(msg).format();
	}

	/**
	 * Collects the units of the package's components by id; ids absent from the updates map are
	 * skipped. The TreeSet keeps units in their natural order and drops a unit shared by several
	 * components.
	 */
	private Collection<IInstallableUnit> fetchAssociatedIUs(IPackageDescriptor pkg) {
		Collection<IInstallableUnit> ius = new TreeSet<IInstallableUnit>();
		for (IPackageComponent comp : pkg.getPackageComponents(false)) {
			for (String iuId : comp.getInstallableUnits()) {
				IInstallableUnit iu = iuIdsToIusMap.get(iuId);
				if (iu != null) {
					ius.add(iu);
				}
			}
		}
		return ius;
	}

	/**
	 * Builds the info window HTML from the summary, a learn-more link and a screenshot, then adds
	 * a heading with the label if any of these is present. Example: summary "Fast", no link,
	 * screenshot resolving to /a/b.png gives "<h2>Label</h2>Fast<p/><img src=\"/a/b.png\"/>".
	 */
	protected String makeInfoWindowText(IPackageDescriptor pkg) {
		String summary = pkg.getSummary();
		if (TextUtils.isEmpty(summary)) {
			summary = null;
		}
		String infoText = "";
		if (summary != null) {
			infoText += summary;
		}
		// The property is cast directly to URI, so it must be a URI or absent.
		URI moreInfoUri = (URI) pkg.getProperty("moreInfoUri"); //$NON-NLS-1$
		if (moreInfoUri != null) {
			infoText += "<div align=right><a href=\"" + moreInfoUri + "\">" + //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("UpdateInstallNewSoftwareComposite.linkLearnMore") + //$NON-NLS-1$
					"</a></div>";//$NON-NLS-1$
		}

		URI screenShotUri = pkg.getScreenshotUri();
		String ssUrl = null;
		if (screenShotUri != null) {
			try {
				// The screenshot is resolved to a path; if resolution throws IOException, no image
				// is added.
				IPath path = URIUtils.resolveURIToPath(screenShotUri);
				ssUrl = path.toPortableString();
			} catch (IOException e) {
				ssUrl = null;
			}
		}
		if (ssUrl != null) {
			// The paragraph break goes only between existing text and the image, never at the
			// start.
			if (!infoText.isEmpty()) {
				infoText += "<p/>";//$NON-NLS-1$
			}
			infoText += "<img src=\"" + ssUrl + "\"/>";//$NON-NLS-1$ //$NON-NLS-2$
		}

		if (!infoText.isEmpty()) {
			infoText = "<h2>" + pkg.getLabel() + "</h2>" + infoText; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return infoText;
	}

	/**
	 * Moves the listener from the previous work to the new one; work must be non-null, since a
	 * listener is added to it straight away.
	 */
	@Override
	public void setWork(IPackageInstallationWork work) {
		if (this.work != null) {
			this.work.removeListener(workListener);
		}
		this.work = work;
		this.workListener = new WorkListener();
		this.work.addListener(workListener);
	}

	/**
	 * Rebuilds the unit lookup before refiling packages, since fetchAssociatedIUs relies on it;
	 * the tree itself picks this up only once go sets the input.
	 */
	@Override
	public void setUpdatesInfo(PackageUpdatesInfo updatesInfo) {
		this.updatesInfo = updatesInfo;
		iuIdsToIusMap = new HashMap<String, IInstallableUnit>();
		for (IInstallableUnit iu : updatesInfo.getUpdatesMap().keySet()) {
			iuIdsToIusMap.put(iu.getId(), iu);
		}
		updatePackages();
	}

	protected void updatePackages() {
		categoryToPackageMap.clear();

		// Feature packages are skipped here by getCategory; updateOptionalSoftware adds the
		// relevant ones to OTHER.
		for (IPackageDescriptor pkg : updatesInfo.getNewPackages()) {
			addPackage(pkg);
		}
	}

	/**
	 * Returns false when the package is optional software or was already filed under its category.
	 */
	protected boolean addPackage(IPackageDescriptor pkg) {
		EPageType page = getCategory(pkg);
		return page != null && addPackage(page, pkg);
	}

	/**
	 * The category a new package is listed under: packages with no page type are filed under
	 * OTHER. Null for optional software (feature packages), which updateOptionalSoftware lists,
	 * keeping only the relevant ones.
	 */
	private static EPageType getCategory(IPackageDescriptor pkg) {
		if (pkg instanceof IFeaturePackageDescriptor) {
			return null;
		}
		return pkg.getPageType() == null ? EPageType.OTHER : pkg.getPageType();
	}

	/**
	 * Creates the category's set on first use; a null package therefore just adds an empty
	 * category and returns false.
	 */
	protected boolean addPackage(Object parent, IPackageDescriptor pkg) {
		Set<IPackageDescriptor> pkgs = categoryToPackageMap.get(parent);
		if (pkgs == null) {
			// The OTHER category gets its own set too; updateOptionalSoftware later combines it
			// with the optional software.
			pkgs = new HashSet<IPackageDescriptor>();
			categoryToPackageMap.put(parent, pkgs);
		}
		if (pkg != null) {
			return pkgs.add(pkg);
		}
		return false;
	}

	@Override
	public void go() {
		//Align the heights of the packages label and the info window button row.
		((GridData) packagesLabel.getLayoutData()).heightHint =
				infoButton.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		// Level 3 expands the category nodes so their packages are visible at once.
		packageViewer.setInput(categoryToPackageMap);
		packageViewer.expandToLevel(3);
		// AUTO_CHECK_CHILDREN makes checking a category check the packages under it.
		checkHelper = new CheckGreyTreeHelper<Object>(packageViewer, Object.class, CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		checkHelperListener = new ICheckGreyTreeHelperListener<Object>() {
			@Override
			public void changedState(Collection<Object> elements, boolean checked) {
				Map<IPackageDescriptor, PackageWorkState> changes = new HashMap<IPackageDescriptor, PackageWorkState>();
				for (Object el : elements) {
					if (el instanceof IPackageDescriptor) {
						IPackageDescriptor pkg = (IPackageDescriptor) el;
						// Checked packages become INSTALL and unchecked ones get a null state;
						// category nodes in the change set are ignored.
						changes.put(pkg, checked ? PackageWorkState.INSTALL : null);
					}
				}
				work.updateWorkStates(changes);
			}
		};
		// The listener is added before selectAll, so any changes that selectAll notifies reach the
		// work.
		checkHelper.addListener(checkHelperListener);
		checkHelper.selectAll();
		clearReleaseNotes();
		//Optional software may have been loaded in our absence.
		updateOptionalSoftware();
	}

	/**
	 * Recomputes the relevant optional software and edits the helper's checked elements by the
	 * difference, so dropped items are unchecked and new ones checked. Example: previous {A,B},
	 * now {B,C} gives removed {A} and added {C}. It then rebuilds the OTHER category, and repaints
	 * later only if the set changed. It reads work and checkHelper, so it relies on setWork and go
	 * having run.
	 */
	protected void updateOptionalSoftware() {
		boolean changed = false;
		Set<IPackageDescriptor> prevOptional = new HashSet<IPackageDescriptor>(optionalSoftware);
		optionalSoftware.clear();
		for (IFeaturePackageDescriptor pkg :
				work.getOptionalSoftwareHandler().getRelevantOptionalSoftware()) {
			optionalSoftware.add(pkg);
		}
		if (!prevOptional.equals(optionalSoftware)) {
			//Automatically check or un-check optional software based on the
			//optional handler logic.
			Set<IPackageDescriptor> removed = new HashSet<IPackageDescriptor>(prevOptional);
			removed.removeAll(optionalSoftware);
			checkHelper.getCheckedElements().removeAll(removed);
			Set<IPackageDescriptor> added = new HashSet<IPackageDescriptor>(optionalSoftware);
			added.removeAll(prevOptional);
			checkHelper.getCheckedElements().addAll(added);
			changed = true;
		}
		// The OTHER category holds the optional software plus new packages filed under OTHER. An
		// empty OTHER category is dropped so no empty node shows; it is put back when it has
		// content again, since it may have been removed earlier.
		Set<IPackageDescriptor> other = new HashSet<IPackageDescriptor>(optionalSoftware);
		if (updatesInfo != null) {
			for (IPackageDescriptor pkg : updatesInfo.getNewPackages()) {
				if (getCategory(pkg) == EPageType.OTHER) {
					other.add(pkg);
				}
			}
		}
		if (other.isEmpty()) {
			// Removing the key hides an empty OTHER node; the put below restores it once it has
			// content.
			categoryToPackageMap.remove(EPageType.OTHER);
		} else {
			categoryToPackageMap.put(EPageType.OTHER, other);
		}
		if (changed) {
			// The repaint is queued on the UI thread and skipped if the composite has been
			// disposed by the time it runs.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!isDisposed()) {
						checkHelper.updateCheckGreyState();
						packageViewer.refresh();
					}
				}
			});
		}
	}

	/**
	 * Replaces auto-checking with a check-state listener that resets every toggle to the state the
	 * helper recorded, so the tree becomes read-only. It also detaches from the work, so later
	 * configuration changes no longer alter the optional set.
	 */
	@Override
	public void updateForReview() {
		//Stop the automatic checking and keep the checked state fixed.
		checkHelper.removeListener(checkHelperListener);
		checkHelper.dispose();
		packageViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				//We no longer want auto-checking behavior so set checked state directly.
				//Revert any change to the checked state.
				packageViewer.setChecked(event.getElement(), checkHelper.getCheckedElements().contains(event.getElement()));
			}
		});
		work.removeListener(workListener);
	}


	/**
	 * The first argument counts new non-feature packages and the second the current optional
	 * software; with 3 new packages and 2 optional ones the message gets 3 and 2.
	 */
	@Override
	public String getItemText() {
		int count = 0;
		for (IPackageDescriptor pkg : updatesInfo.getNewPackages()) {
			if (!(pkg instanceof IFeaturePackageDescriptor)) {
				++count;
			}
		}
		return MessageFormat.format(
				Messages.getString("UpdateInstallNewSoftwareComposite.messageNewSoftware"), //$NON-NLS-1$
				count, optionalSoftware.size());
	}

	/**
	 * Only checked package descriptors are sent, each as INSTALL; unchecked packages are left out
	 * of the map and category nodes are skipped.
	 */
	@Override
	public void applyUpdates(CoreInstaller installer, IPackageInstallationWork installerWork) throws CoreException {
		Map<IPackageDescriptor, PackageWorkState> states = new HashMap<IPackageDescriptor, PackageWorkState>();
		for (Object object : checkHelper.getCheckedElements()) {
			if (!(object instanceof IPackageDescriptor)) {
				continue;
			}
			IPackageDescriptor pkg = (IPackageDescriptor) object;
			states.put(pkg, PackageWorkState.INSTALL);
		}
		installerWork.updateWorkStates(states);
	}
}
