/*
 * Provides a product search field with a pop-up tree of matching parts and kits. Each released key
 * that types a character without Ctrl rebuilds ProductMatches from the text. If anything matched,
 * the tree is placed in a separate parent just below the field; otherwise it is hidden. An
 * arrow-next traversal moves focus to the first match. Enter, or a click on a part or kit,
 * notifies the registered listeners, clears the field and hides the tree; Escape only hides it.
 */
package com.pelnelio.studio.internal.api.product;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ProductMatchesComposite extends Composite {
	private Text productText;

	private TreeViewer productMatchesList;

	/**
	 * Parent of the pop-up tree, separate from this composite's parent so the tree can lie over
	 * other controls; all positions are converted into its coordinates.
	 */
	private Composite matchesListParent;

	private ListenerList<IProductMatchesListener> listeners;

	private Font searchFont;

	/**
	 * Upper bound in pixels for the tree height; a smaller preferred height is used as is.
	 */
	private Integer listSize = 300;

	public ProductMatchesComposite(final Composite parent, final Composite matchesListParent) {
		super(parent, SWT.NONE);
		// Must be set before createProductMatchesList, which creates the tree in this parent.
		this.matchesListParent = matchesListParent;
		this.listeners = new ListenerList<IProductMatchesListener>();
		// This font belongs to the composite and is released when the composite is disposed.
		searchFont = FontUtils.createResizedFont(JFaceResources.getDialogFont(), 12, SWT.NORMAL);
		this.setLayout(new FillLayout());
		// Lets a grid layout in the parent stretch the field horizontally but not vertically.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
		createProductMatchesList();
		createProductText(this);

		// A parent that is disposed does not call dispose on its children, so the font is also
		// released here; disposing it twice does nothing.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				searchFont.dispose();
			}
		});
	}

	public void addListener(final IProductMatchesListener listener) {
		listeners.add(listener);
	}

	public void removeListener(final IProductMatchesListener listener) {
		listeners.remove(listener);
	}

	public Text getProductText() {
		return productText;
	}

	public Control getProductMatchesControl() {
		return productMatchesList.getControl();
	}

	public void setListSize(final Integer listSize) {
		this.listSize = listSize;
	}

	private void createProductMatchesList() {
		productMatchesList = new TreeViewer(matchesListParent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Moving the tree to the top of its siblings' z-order lets it draw over the other children
		// of its parent.
		productMatchesList.getControl().moveAbove(null);
		productMatchesList.getControl().setBackground(ColorConstants.listBackground);
		hideProductMatches();
		// Excluded from the parent's grid layout, so it takes no layout space and keeps the bounds
		// that handleProductTextChanged sets.
		GridDataFactory.swtDefaults().exclude(true).applyTo(productMatchesList.getControl());
		productMatchesList.setContentProvider(new MatchesContentProvider());
		productMatchesList.setLabelProvider(new MatchesLabelProvider());
		productMatchesList.getControl().addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				switch (e.detail) {
					case SWT.TRAVERSE_ESCAPE:
						// Cancelling the traversal keeps Escape and Return acting on the tree
						// alone instead of passing on to the shell.
						e.doit = false;
						hideProductMatches();
						break;
					case SWT.TRAVERSE_RETURN:
						e.doit = false;
						handleMatchSelection();
						break;
					default:
				}
			}
		});
		productMatchesList.getControl().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				final ISelection selection = productMatchesList.getSelection();
				// A click on empty space leaves the selection empty and is ignored.
				if (!selection.isEmpty()) {
					handleMatchSelection();
				}
			}
		});
	}

	public void hideProductMatches() {
		productMatchesList.getControl().setVisible(false);
	}

	private void handleMatchSelection() {
		final IStructuredSelection selection = (IStructuredSelection) productMatchesList.getSelection();
		final Object selectedItem = selection.getFirstElement();
		// A group header is not a choice: selecting it leaves the text and the open tree
		// unchanged.
		if (!(selectedItem instanceof MatchType)) {
			if (selectedItem instanceof IPartDescriptor) {
				firePartSelected((IPartDescriptor) selectedItem);
			} else if (selectedItem instanceof IKitDescriptor) {
				fireKitSelected((IKitDescriptor) selectedItem);
			}
			// Clearing the text does not start a new search, because only the key listener
			// triggers one.
			productText.setText("");
			hideProductMatches();
		}
	}

	private void handleProductTextChanged() {
		// Every qualifying key release rescans all descriptors with a fresh ProductMatches.
		final ProductMatches matches = new ProductMatches(productText.getText());

		if (!matches.isEmpty()) {
			// setInput hands this ProductMatches to the content provider. All groups are expanded
			// before computeSize so the preferred size counts every row.
			productMatchesList.setInput(matches);
			productMatchesList.expandAll();
			// Determine list size based on its content
			Point size = productMatchesList.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);

			// Convert text location in list coordinates
			Point location = productText.getLocation();
			// The text location is relative to its own parent, so it is converted to display
			// coordinates and then into matchesListParent's. Example: text at (10,5) in a parent
			// at display (100,200), with matchesListParent at display (50,50), ends at (60,155).
			location = productText.getParent().toDisplay(location);
			location = matchesListParent.toControl(location);
			final Point textSize = productText.getSize();
			// Place the list below the text
			productMatchesList.getControl()
					.setBounds(location.x, location.y + textSize.y, size.x, Math.min(listSize.intValue(), size.y));
			// The tree sits flush under the field at its preferred width, and its preferred height
			// is capped at listSize: a preferred height of 450 becomes 300.
			productMatchesList.getControl().setVisible(true);
		} else {
			hideProductMatches();
		}
	}

	private void createProductText(final Composite parent) {
		productText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		productText.setFont(searchFont);
		productText.setBackground(ColorConstants.listBackground);
		final String message = Messages.getString("ProductMatchesComposite.messageProductName");
		productText.setMessage(message);
		productText.setToolTipText(message);

		productText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Escape only hides the tree. Keys with no character, such as arrows or Shift, do
				// not rerun the search.
				if (e.keyCode == SWT.ESC) {
					hideProductMatches();
				} else if ((e.stateMask & SWT.CTRL) == 0 && e.character != 0) {
					// Ignore Ctrl key combinations
					handleProductTextChanged();
				}
			}
		});
		productText.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				switch (e.detail) {
					case SWT.TRAVERSE_ARROW_NEXT:
						// The arrow moves focus and selects the first match only while the tree is
						// shown, which getFirstElement requires; doit false stops the arrow's
						// normal traversal.
						if (productMatchesList.getControl().isVisible()) {
							productMatchesList.getControl().setFocus();
							final MatchesContentProvider contentProvider = (MatchesContentProvider) productMatchesList.getContentProvider();
							productMatchesList.setSelection(new StructuredSelection(contentProvider.getFirstElement()));
							e.doit = false;
						}
						break;
					case SWT.TRAVERSE_ESCAPE:
					// Tab still moves focus as usual; the tree is only hidden.
					case SWT.TRAVERSE_TAB_NEXT:
					case SWT.TRAVERSE_TAB_PREVIOUS:
						hideProductMatches();
						break;
					default:
						break;
				}
			}
		});

		productText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				// Select-all is deferred until after the current event is handled; the disposed
				// check covers the field being destroyed before the runnable runs.
				productText.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!productText.isDisposed()) {
							productText.selectAll();
						}
					}
				});
			}
		});
	}

	private void firePartSelected(final IPartDescriptor partDescriptor) {
		// Passes ListenerList a callback that calls partSelected with the chosen part on a
		// listener.
		listeners.fire(new ListenerList.IFire<IProductMatchesListener>() {
			@Override
			public void fire(final IProductMatchesListener listener) {
				listener.partSelected(partDescriptor);
			}
		});
	}

	private void fireKitSelected(final IKitDescriptor kitDescriptor) {
		// Same as firePartSelected, but for a chosen kit, through kitSelected.
		listeners.fire(new ListenerList.IFire<IProductMatchesListener>() {
			@Override
			public void fire(final IProductMatchesListener listener) {
				listener.kitSelected(kitDescriptor);
			}
		});
	}

	@Override
	public void dispose() {
		searchFont.dispose();
		super.dispose();
	}
}
