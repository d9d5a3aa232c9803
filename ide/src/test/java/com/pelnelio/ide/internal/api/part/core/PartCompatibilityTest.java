/*
 * Checks part compatibility against a small part database. Before each test the database is
 * written to a temporary file and loaded into a new part manager. Queries come from a descriptor's
 * partCompatibility property and are resolved through that manager, so group membership decides
 * matches, not id prefixes alone.
 */
package com.pelnelio.ide.internal.api.part.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.part.core.PartDescriptor;
import com.pelnelio.ide.internal.part.core.PartManager;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Part compatibility over the part tree of a part database: a part is accepted through its groups,
 * a group through the parts below it, and ids given as strings are resolved to the known groups.
 */
public class PartCompatibilityTest {

	/**
	 * The tree: m holds m.efr32, which holds m.efr32.bg1 with parts p232 and b232, and m also
	 * holds m.efm32 with part gg990.
	 */
	private static final String PARTS = "<parts><group id='m'><group id='m.efr32'><group id='m.efr32.bg1'>" //$NON-NLS-1$
			+ "<part id='m.efr32.bg1.p232' name='P232'/><part id='m.efr32.bg1.b232' name='B232'/></group></group>" //$NON-NLS-1$
			+ "<group id='m.efm32'><part id='m.efm32.gg990' name='GG990'/></group></group></parts>"; //$NON-NLS-1$

	/**
	 * JUnit supplies a new directory for each test, so each test writes its own database file.
	 */
	@TempDir
	File dir;

	private IPartManager parts;

	@BeforeEach
	public void loadParts() throws Exception {
		Path db = new File(dir, "test.parts").toPath(); //$NON-NLS-1$
		Files.writeString(db, PARTS);
		// Each test gets a new manager loaded from the file just written, so every test starts
		// from the same tree.
		parts = PartManager.createStaging();
		parts.registerDatabase(db.toUri(), null);
	}

	private ICompatibilityQuery<IDescriptor> of(String grammar) {
		PartDescriptor desc = new PartDescriptor();
		desc.setProperty("partCompatibility", grammar); //$NON-NLS-1$
		// The manager is the registry the query resolves ids and groups against.
		return PartCompatibility.from(desc, parts);
	}

	private IPartGroupDescriptor group(String id) {
		for (IPartGroupDescriptor group : parts.getAllGroupDescriptors()) {
			if (group.getId().equals(id)) {
				return group;
			}
		}
		// An unknown id fails the test at once instead of handing null to a query.
		throw new AssertionError(id);
	}

	@Test
	public void partsAreAcceptedThroughTheirGroups() {
		ICompatibilityQuery<IDescriptor> q = of("m.efr32.bg1"); //$NON-NLS-1$
		// b232 is accepted because the term is its group, m.efr32.bg1.
		assertTrue(q.isCompatibleWith(parts.findDescriptor("m.efr32.bg1.b232"))); //$NON-NLS-1$
		// gg990 sits under m.efm32, outside the term.
		assertFalse(q.isCompatibleWith(parts.findDescriptor("m.efm32.gg990"))); //$NON-NLS-1$
		// a pattern is tried on the part and on each of its groups
		assertTrue(of("~m\\.efm\\d+").isCompatibleWith(parts.findDescriptor("GG990"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void groupsAreAcceptedThroughThePartsBelowThem() {
		// Of all the ids in the tree, the pattern matches only the part m.efr32.bg1.b232.
		ICompatibilityQuery<IDescriptor> q = of("~.*\\.b232"); //$NON-NLS-1$
		// m is accepted because b232 lies two groups below it.
		assertTrue(q.isCompatibleWith(group("m"))); //$NON-NLS-1$
		assertTrue(q.isCompatibleWith(group("m.efr32"))); //$NON-NLS-1$
		// m.efm32 holds only gg990, which the pattern does not match.
		assertFalse(q.isCompatibleWith(group("m.efm32"))); //$NON-NLS-1$
		// ids given as strings are resolved to the known groups first
		assertTrue(q.isCompatibleWith("m.efr32.bg1")); //$NON-NLS-1$
		// The string resolves to group m.efm32, which has no b232 below it.
		assertFalse(q.isCompatibleWith("m.efm32")); //$NON-NLS-1$
	}

	@Test
	public void queriesMeetInTheirGroups() {
		// a kit's part and a toolchain's part family
		ICompatibilityQuery<IDescriptor> kit = of("m.efr32.bg1.b232"); //$NON-NLS-1$
		// The two queries meet in group m.efr32, which contains b232.
		assertTrue(kit.isCompatibleWith(of("m.efr32"))); //$NON-NLS-1$
		// b232 is not under m.efm32, so the two queries share no group.
		assertFalse(kit.isCompatibleWith(of("m.efm32"))); //$NON-NLS-1$
		// a query of patterns only is met in a part of the registry
		assertTrue(of("m.efr32.bg1").isCompatibleWith(of("~.*p232"))); //$NON-NLS-1$ //$NON-NLS-2$
		// p232 lies in m.efr32, not in m.efm32, so the patterns find no part to meet in.
		assertFalse(of("m.efm32").isCompatibleWith(of("~.*p232"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
