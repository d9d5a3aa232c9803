/*
 * Reads all part descriptors and checks that known names are present. It then finds a kit by id
 * and filters every part through the kit's part compatibility query. The selection must be exactly
 * the one part the kit allows, in both the query result and getAllowedPartIds.
 */
package com.pelnelio.studio.tests.jobs.toolchain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The kits and parts of the installation's metadata load, and the part compatibility of a kit
 * selects the part on its board, as the launcher and the installer ask it.
 */
public class KitsAndPartsJobTest {

	/**
	 * Kit id looked up in the kit manager; its short label must be SLWSTK6101A.
	 */
	private static final String BGM111_KIT = "com.pelnelio.kit.si32.wireless.wstk.efr32bg.slwstk6101a"; //$NON-NLS-1$

	/**
	 * Id of the only part the kit may select.
	 */
	private static final String BGM111_PART = "com.pelnelio.mcu.si32.efr32.efr32bg1_g.efr32bg1b232f256gm48"; //$NON-NLS-1$

	@Test
	public void aKitSelectsThePartsOnItsBoard() {
		IPartDescriptor[] parts = Part.manager().getAllDescriptors();
		List<String> names = Arrays.stream(parts).map(IDescriptor::getName).toList();
		assertTrue(names.containsAll(List.of("EFM32GG990F1024", "EFD88XQ0B800F911AO68", "EFM8BB10F8G")), names.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		IKitDescriptor kit = Kit.manager().findDescriptor(BGM111_KIT);
		assertNotNull(kit, Arrays.toString(Kit.manager().getAllDescriptorIds()));
		assertEquals("SLWSTK6101A", kit.getShortLabel()); //$NON-NLS-1$
		ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(kit);
		// The query is tried on every loaded part, so any other part it accepted would break the
		// list equality below.
		List<String> selected = Arrays.stream(parts).filter(query::isCompatibleWith).map(IDescriptor::getId).toList();
		assertEquals(List.of(BGM111_PART), selected);
		// The kit's own list of allowed part ids must agree with what the query selected.
		assertArrayEquals(new String[] { BGM111_PART }, kit.getAllowedPartIds());
	}

}
