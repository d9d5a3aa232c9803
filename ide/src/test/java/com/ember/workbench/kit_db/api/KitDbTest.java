/*
 * Checks how KitDb splits board part numbers into board id, variant and revision and answers
 * lookups from them. The database is built in memory by overriding boards(), so every lookup runs
 * over a fixed list of four boards in a known order.
 */
package com.ember.workbench.kit_db.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * How KitDb reads board part numbers: "BRD4300A" is board BRD4300 variant A, a "-A01" suffix a
 * revision; a null variant or revision matches any, and the first matching board answers.
 */
public class KitDbTest {

	/**
	 * Builds a KitDb whose board list is exactly the given boards, in their given order.
	 * Overriding the package-private boards() keeps the test away from any real kit data.
	 */
	private static KitDb kitDb(final KitDb.Board... boards) {
		return new KitDb() {
			@Override
			List<Board> boards() {
				return Arrays.asList(boards);
			}
		};
	}

	@Test
	public void answersByBoardVariantAndRevision() {
		// BRD4300 appears three times: variant A at revisions A01 and A03, and variant B at A02.
		// BRD2200A has no revision and no module.
		KitDb db = kitDb(new KitDb.Board("BRD4300A-A01", "BGM111A256V2", "EFD88XQ0B800F911AO68"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new KitDb.Board("BRD4300B-A02", "BGM111A256V3", "EFD88XQ0B800F911AO68"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new KitDb.Board("BRD4300A-A03", "BGM111A256V2", "EFD88XQ0B800F911AO68"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new KitDb.Board("BRD2200A", null, "EFM32GG990F1024")); //$NON-NLS-1$ //$NON-NLS-2$

		// Each board id appears once, in first-seen order, with its variant letter and revision
		// removed.
		assertEquals(Arrays.asList("BRD4300", "BRD2200"), db.boardIds()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("A", "B"), db.getBoardVariants("BRD4300")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only the revisions of variant A are listed, in list order, so the B board's A02 is left
		// out.
		assertEquals(Arrays.asList("A01", "A03"), db.getBoardVariantRevs("BRD4300", "A")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// BRD2200A has no revision suffix, so the result is an empty list, not null.
		assertEquals(Collections.emptyList(), db.getBoardVariantRevs("BRD2200", "A")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("BGM111A256V3", db.getModuleOnBoard("BRD4300", "B", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// With variant and revision both null, the first BRD4300 entry, BRD4300A-A01, answers.
		assertEquals("BGM111A256V2", db.getModuleOnBoard("BRD4300", null, null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(db.getModuleOnBoard("BRD2200", null, null)); //$NON-NLS-1$
		assertEquals("EFM32GG990F1024", db.getMcuOnBoard("BRD2200", "A", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// No board is BRD4300 variant A at revision A02, so the result is null.
		assertNull(db.getMcuOnBoard("BRD4300", "A", "A02")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// BRD430 does not match BRD4300 as a prefix, because board ids are compared whole.
		assertNull(db.getMcuOnBoard("BRD430", null, null)); //$NON-NLS-1$
	}
}
