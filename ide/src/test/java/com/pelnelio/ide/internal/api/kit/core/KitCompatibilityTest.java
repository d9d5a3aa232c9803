/*
 * Checks that KitCompatibility.from builds its query from a descriptor's kitCompatibility property
 * only, and that this query matches kit descriptors by their ids.
 */
package com.pelnelio.ide.internal.api.kit.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.kit.core.KitDescriptor;
import com.pelnelio.ide.internal.part.core.PartDescriptor;

import org.junit.jupiter.api.Test;

/**
 * Kit compatibility reads a descriptor's "kitCompatibility" grammar, not its part compatibility;
 * without one the query is null.
 */
public class KitCompatibilityTest {

	private static KitDescriptor kit(String id) {
		KitDescriptor kit = new KitDescriptor();
		kit.setId(id);
		return kit;
	}

	@Test
	public void readsTheKitCompatibilityOfADescriptor() {
		PartDescriptor doc = new PartDescriptor();
		doc.setId("com.p.doc"); //$NON-NLS-1$
		doc.setProperty("partCompatibility", "ALL"); //$NON-NLS-1$ //$NON-NLS-2$
		// partCompatibility ALL does not carry over; without kitCompatibility the query is null.
		assertTrue(KitCompatibility.from(doc).isNull());

		// There are two terms: a whole-id pattern for ids ending in ".slwstk6101" plus any one
		// character, and the group id com.p.kit.efm32.
		doc.setProperty("kitCompatibility", "~.*\\.slwstk6101. com.p.kit.efm32"); //$NON-NLS-1$ //$NON-NLS-2$
		ICompatibilityQuery<IKitDescriptor> q = KitCompatibility.from(doc);
		// The final '.' of the pattern takes the trailing 'b'.
		assertTrue(q.isCompatibleWith(kit("com.p.kit.wstk.slwstk6101b"))); //$NON-NLS-1$
		// This id is accepted as lying below com.p.kit.efm32.
		assertTrue(q.isCompatibleWith(kit("com.p.kit.efm32.stk3700"))); //$NON-NLS-1$
		// slwstk6020a matches neither the pattern nor the group id.
		assertFalse(q.isCompatibleWith(kit("com.p.kit.wstk.slwstk6020a"))); //$NON-NLS-1$
	}

}
