/*
 * Builds a new tile list on every call, in a fixed order: examples first, then each content tile
 * that reports items, and setup last. Each content tile is created only to ask whether it has
 * items, and is dropped if it has none.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.launcher.ui.setup.SetupLaunchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the launcher's own tiles: Software Examples and Setup Tasks always, and the content
 * tiles (Kit Documentation, Application Notes, Presentations, University Program) while they have
 * content to list.
 */
public class ContentLaunchItemsProvider implements ILaunchItemsProvider {

	@Override
	public List<ILaunchItem> getLaunchItems(ILaunchContext ctx) {
		List<ILaunchItem> items = new ArrayList<ILaunchItem>();
		items.add(new ExamplesLaunchItem());

		KitDocsLaunchItem kitDocs = new KitDocsLaunchItem();
		if (kitDocs.hasItems()) {
			items.add(kitDocs);
		}
		AppNotesLaunchItem appNotes = new AppNotesLaunchItem();
		if (appNotes.hasItems()) {
			items.add(appNotes);
		}
		PresentationsLaunchItem presentations = new PresentationsLaunchItem();
		if (presentations.hasItems()) {
			items.add(presentations);
		}
		// university items only for the parts of the context
		UniversityLaunchItem university = new UniversityLaunchItem();
		if (university.hasItems(ctx)) {
			items.add(university);
		}

		// Setup is appended unconditionally, after the optional tiles, so it is always the last
		// entry.
		items.add(new SetupLaunchItem());
		return items;
	}

}
