package com.pelnelio.studio.internal.api.installer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The packages that refer to a package, directly or through others, are found also when two packages refer to each
 * other.
 */
public class PackageDependencyTreeTest {

	@Test
	public void packagesThatSuggestEachOtherEndTheWalk() {
		PackageDescriptor debugger = pkg("Debugger"); //$NON-NLS-1$
		PackageDescriptor docs = pkg("Documentation"); //$NON-NLS-1$
		PackageDescriptor part = pkg("Part Support"); //$NON-NLS-1$
		PackageDependencyTree tree = new PackageDependencyTree();
		tree.addIncludes(debugger, docs);
		tree.addSuggests(docs, debugger);
		tree.addSuggests(part, debugger);

		assertEquals(Set.of(debugger, docs, part), Set.copyOf(tree.getSuggestedOrIncludedBy(docs)));
	}

	private static PackageDescriptor pkg(String label) {
		PackageDescriptor pkg = new PackageDescriptor();
		pkg.setId(label);
		pkg.setLabel(label);
		return pkg;
	}
}
