/*
 * Passes every ECategory through LauncherComposite's title mapping and some titles back through
 * the reverse mapping. It checks that titles are unique and which category each title maps back
 * to.
 */
package com.pelnelio.studio.internal.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnelio.studio.internal.api.launcher.ILaunchItem.ECategory;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Tiles are grouped by the title of their category and the groups are ordered by the category the
 * title maps back to: every category has its own title, tools and software map back to themselves
 * and come first, documentation and resources come last.
 */
public class LauncherCompositeTest {

	@Test
	public void categoryTitlesAreDistinctAndOrderTheGroups() {
		Set<String> titles = new HashSet<String>();
		for (ECategory category : ECategory.values()) {
			String title = LauncherComposite.getCategoryTitle(category);
			assertFalse(title.startsWith("!"), title); //$NON-NLS-1$
			titles.add(title);
		}
		// Equal sizes mean no two categories share a title.
		assertEquals(ECategory.values().length, titles.size());
		assertEquals(ECategory.TOOLS, LauncherComposite.getCategoryFromTitle(LauncherComposite.getCategoryTitle(ECategory.TOOLS)));
		assertEquals(ECategory.SOFTWARE, LauncherComposite.getCategoryFromTitle(LauncherComposite.getCategoryTitle(ECategory.SOFTWARE)));
		// The documentation title maps back to RESOURCES, not to DOCUMENTATION.
		assertEquals(ECategory.RESOURCES, LauncherComposite.getCategoryFromTitle(LauncherComposite.getCategoryTitle(ECategory.DOCUMENTATION)));
		// A null title falls back to RESOURCES.
		assertEquals(ECategory.RESOURCES, LauncherComposite.getCategoryFromTitle(null));
	}

}
