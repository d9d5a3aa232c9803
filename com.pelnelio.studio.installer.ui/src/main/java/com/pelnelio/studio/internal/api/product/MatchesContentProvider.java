/*
 * Feeds a JFace tree with two levels: MatchType group headers as roots and the matched part or kit
 * descriptors under each. The ProductMatches input is captured in getElements and cleared in
 * inputChanged. getChildren and getFirstElement therefore work only after the viewer has asked for
 * the root elements of the current input.
 */
package com.pelnelio.studio.internal.api.product;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

final class MatchesContentProvider implements ITreeContentProvider {

	private ProductMatches productMatches;

	@Override
	public Object[] getElements(final Object inputElement) {
		// On setInput the viewer calls inputChanged before getElements, so the input is stored
		// here; inputChanged only clears it.
		productMatches = (ProductMatches) inputElement;
		// Only groups with at least one match become roots, in enum order, so an empty group never
		// shows a header.
		return productMatches.getMatchTypes().toArray();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		if (parentElement instanceof MatchType) {
			// getList sorts the stored group list in place on every call; toArray hands the viewer
			// an array of it.
			return productMatches.getList(((MatchType) parentElement).getType()).toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(final Object element) {
		// A descriptor's parent is the group whose type it implements. For a header, getMatchType
		// receives MatchType.class and returns null, which marks it as a root.
		return MatchType.getMatchType(element.getClass());
	}

	@Override
	public boolean hasChildren(final Object element) {
		return (element instanceof MatchType);
	}

	@Override
	public void dispose() {
		// Nothing to dispose
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		productMatches = null;
	}

	public Object getFirstElement() {
		// Takes the first element of the first non-empty group: the alphabetically first part if
		// any part matched, otherwise the first kit. It throws when there is no input or no match,
		// so it is called only while the tree is shown.
		final List<?> list = productMatches.getList(productMatches.getMatchTypes().get(0).getType());
		return list.get(0);
	}
}
