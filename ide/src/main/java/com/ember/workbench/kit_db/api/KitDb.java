/*
 * Rebuilds the board list from the kit manager on every query, parsing each kit's board part
 * number into id, variant and revision. The public queries filter that list with Board.matches,
 * where a null variant or revision means any. They either collect distinct values in kit order or
 * return the value from the first match.
 */
package com.ember.workbench.kit_db.api;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The boards of the known kits, read from the kit metadata of the kit manager. A kit's board part
 * number (property "boardPartNumber") names the board, its variant and optionally its revision,
 * for example "BRD4300A" (board BRD4300, variant A) or "BRD4300A-A01" (revision A01). The board
 * carries the kit's module part (property "modulePart") and MCU (the first part the kit allows).
 */
public class KitDb {

	private static final String BOARD_PART_NUMBER = "boardPartNumber"; //$NON-NLS-1$
	private static final String MODULE_PART = "modulePart"; //$NON-NLS-1$

	/**
	 * "BRD4300A-A01" gives "BRD4300", "A" and "A01"; "BRD4300" gives no variant or revision.
	 * "BRD4300A2" does not match, because the 2 is left over, so its whole trimmed text becomes
	 * the id.
	 */
	private static final Pattern PART_NUMBER = Pattern.compile("(\\p{Alpha}+\\d+)(\\p{Alpha}*)(?:-(\\w+))?"); //$NON-NLS-1$

	private static final KitDb INSTANCE = new KitDb();

	/**
	 * One board variant and revision, as a kit has it.
	 */
	static final class Board {

		final String id;
		final String variant;
		final String rev;
		final String module;
		final String mcu;

		/**
		 * @param partNumber
		 *            the board part number
		 * @param module
		 *            the module part on the board, or null
		 * @param mcu
		 *            the MCU part number, or null
		 */
		Board(String partNumber, String module, String mcu) {
			Matcher matcher = PART_NUMBER.matcher(partNumber.trim());
			if (matcher.matches()) {
				id = matcher.group(1);
				// An empty variant group is stored as null, the same as no variant.
				variant = matcher.group(2).isEmpty() ? null : matcher.group(2);
				rev = matcher.group(3);
			} else {
				// When the part number does not match, the board keeps the whole trimmed text as
				// its id and has no variant or revision.
				id = partNumber.trim();
				variant = null;
				rev = null;
			}
			this.module = module;
			this.mcu = mcu;
		}

		boolean matches(String boardId, String boardVariant, String boardRev) {
			// The id is compared case-sensitively. For example, BRD4300A-A01 matches ("BRD4300",
			// "A", null) and ("BRD4300", null, null) but not ("BRD4300", "B", null). A board
			// without a variant never matches a requested variant.
			return id.equals(boardId) && (boardVariant == null || boardVariant.equals(variant))
					&& (boardRev == null || boardRev.equals(rev));
		}
	}

	KitDb() {
	}

	public static KitDb instance() {
		return INSTANCE;
	}

	/**
	 * @return the board ids, for example "BRD4300", each once, in the order of the kits
	 */
	public List<String> boardIds() {
		List<String> ids = new ArrayList<String>();
		for (Board board : boards()) {
			// contains keeps the first-seen kit order and drops repeats.
			if (!ids.contains(board.id)) {
				ids.add(board.id);
			}
		}
		return ids;
	}

	/**
	 * @return the variants of the board, each once; empty when its part numbers name none
	 */
	public List<String> getBoardVariants(String boardId) {
		List<String> variants = new ArrayList<String>();
		for (Board board : boards()) {
			if (board.matches(boardId, null, null) && board.variant != null && !variants.contains(board.variant)) {
				variants.add(board.variant);
			}
		}
		return variants;
	}

	/**
	 * @return the revisions of the board variant, each once; empty when its part numbers name none
	 */
	public List<String> getBoardVariantRevs(String boardId, String variant) {
		List<String> revs = new ArrayList<String>();
		for (Board board : boards()) {
			// A null variant collects revisions across all variants of the board.
			if (board.matches(boardId, variant, null) && board.rev != null && !revs.contains(board.rev)) {
				revs.add(board.rev);
			}
		}
		return revs;
	}

	/**
	 * @param variant
	 *            the variant, or null for any
	 * @param rev
	 *            the revision, or null for any
	 * @return the MCU part number on the first matching board, or null
	 */
	public String getMcuOnBoard(String boardId, String variant, String rev) {
		for (Board board : boards()) {
			if (board.matches(boardId, variant, rev)) {
				// Returns the first matching board's MCU even when it is null and a later matching
				// board has one.
				return board.mcu;
			}
		}
		return null;
	}

	/**
	 * @param variant
	 *            the variant, or null for any
	 * @param rev
	 *            the revision, or null for any
	 * @return the module part on the first matching board, or null
	 */
	public String getModuleOnBoard(String boardId, String variant, String rev) {
		for (Board board : boards()) {
			if (board.matches(boardId, variant, rev)) {
				return board.module;
			}
		}
		return null;
	}

	/**
	 * @return the boards of the known kits that have a board part number
	 */
	List<Board> boards() {
		List<Board> boards = new ArrayList<Board>();
		// Reads the kits anew on each call, so the results follow the current kits.
		for (IKitDescriptor kit : Kit.manager().getAllDescriptors()) {
			Object partNumber = kit.getProperty(BOARD_PART_NUMBER);
			if (!(partNumber instanceof String) || ((String) partNumber).trim().isEmpty()) {
				continue;
			}
			IPartDescriptor[] parts = Part.manager().findAllDescriptorsFor(kit.getAllowedPartIds());
			// The module property must be a String or absent; any other type makes the cast throw.
			boards.add(new Board((String) partNumber, (String) kit.getProperty(MODULE_PART),
					parts.length > 0 ? parts[0].getName() : null));
		}
		return boards;
	}
}
