/*
 * Checks the content catalogue without any UI. For each of three content types, it looks up one
 * known item by label in the content items manager and checks that the item's file exists. It then
 * climbs the item's category chain to the top category and compares that category's label and its
 * registry entry. In the expected map, each type's array holds the item label at index 0 and the
 * top category label at index 1.
 */
package com.pelnelio.studio.tests.jobs.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.IContentItemsManager;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryRegistry;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Kit docs, software docs and presentations of the installation's doc folder are listed by the
 * content items manager, each with its file, under categories of the category registry (the
 * content bundle's categories and the presentations' categories).
 */
public class ContentItemsJobTest {

	@Test
	public void docsAndPresentationsAreListedUnderTheirCategories() {
		Map<ContentType, String[]> expected = Map.of(
				ContentType.KIT_DOCS, new String[] { "EFM32GG-STK3700 User's Guide", "Kit Documentation" }, //$NON-NLS-1$ //$NON-NLS-2$
				ContentType.SOFTWARE_DOCS, new String[] { "Bluetooth Smart API Reference", "Software Documentation" }, //$NON-NLS-1$ //$NON-NLS-2$
				ContentType.PRESENTATIONS, new String[] { "Blue Gecko Bluetooth Smart Overview", "Presentations" }); //$NON-NLS-1$ //$NON-NLS-2$
		for (Map.Entry<ContentType, String[]> entry : expected.entrySet()) {
			// Only the first item with the label is checked; if none matches, the null fails the
			// next assertion with the label as its message.
			IContentItemDescriptor item = Arrays.stream(IContentItemsManager.INSTANCE.getItems(entry.getKey()))
					.filter(i -> entry.getValue()[0].equals(i.getLabel())).findFirst().orElse(null);
			assertNotNull(item, entry.getValue()[0]);
			assertTrue(item.getOpenedResource().toFile().isFile(), item.getOpenedResource().toString());

			ICategoryDescriptor top = item.getParentCategory();
			assertNotNull(top, "no category for " + item.getLabel()); //$NON-NLS-1$
			// Climbs parent categories until one reports itself as a top category; the loop relies
			// on every chain reaching one.
			while (!top.isTopCategory()) {
				top = top.getParentCategory();
			}
			assertEquals(entry.getValue()[1], top.getLabel());
			// Looking the id up in the registry must return an equal descriptor, which ties the
			// item's chain to registered categories.
			assertEquals(top, ICategoryRegistry.INSTANCE.findDescriptor(top.getId()));
		}
	}

}
