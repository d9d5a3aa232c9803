/*
 * Exercises the compatibility grammar with a null registry, so queries can only compare the id
 * strings and patterns they hold. Queries are built from a grammar string or from a descriptor
 * property. They are then asked about descriptors, about strings of ids and about other queries.
 */
package com.pelnelio.ide.internal.api.core.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.part.core.PartDescriptor;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The compatibility grammar without a registry: ALL, whole-id regular expressions after '~', ids
 * that cover the ids below them at a '.' or ':', and an empty grammar that accepts nothing.
 */
public class CompatibilityTest {

	/**
	 * With no registry, group and part relations are unknown, so every match rests on the ids
	 * alone.
	 */
	private static ICompatibilityQuery<IDescriptor> query(String grammar) {
		return Compatibility.<IDescriptor> fromGrammarString(null, grammar);
	}

	/**
	 * PartDescriptor serves only as a holder for an id here; no other property is set.
	 */
	private static IDescriptor desc(String id) {
		PartDescriptor desc = new PartDescriptor();
		desc.setId(id);
		return desc;
	}

	@Test
	public void termsAcceptIdsBelowThemAndWholeMatches() {
		// Runs of spaces separate terms, and leading and trailing spaces are ignored, which leaves
		// three terms: an id, a pattern after '~', and the word ALLX.
		ICompatibilityQuery<IDescriptor> q = query(" com.p.mcu.efr32   ~.*bgm11\\d ALLX "); //$NON-NLS-1$
		assertTrue(q.isCompatibleWith(desc("com.p.mcu.efr32"))); //$NON-NLS-1$
		// This id lies below the term after a '.'; the next id lies below it after a ':' that
		// begins a version.
		assertTrue(q.isCompatibleWith(desc("com.p.mcu.efr32.bg1.efr32bg1p232"))); //$NON-NLS-1$
		assertTrue(q.isCompatibleWith(desc("com.p.mcu.efr32:1.2.0"))); //$NON-NLS-1$
		// a prefix that does not end at a '.' or ':' is another id
		assertFalse(q.isCompatibleWith(desc("com.p.mcu.efr32bg"))); //$NON-NLS-1$
		// A term accepts the ids below it but not the ids above it.
		assertFalse(q.isCompatibleWith(desc("com.p.mcu"))); //$NON-NLS-1$
		// a pattern has to match the whole id
		assertTrue(q.isCompatibleWith(desc("com.p.module.bgm113"))); //$NON-NLS-1$
		assertFalse(q.isCompatibleWith(desc("com.p.module.bgm113a"))); //$NON-NLS-1$
		// only the exact word ALL accepts every id
		assertFalse(q.isCompatibleWith(desc("com.p.kit"))); //$NON-NLS-1$
		assertTrue(query("ALL").isCompatibleWith(desc("com.p.kit"))); //$NON-NLS-1$ //$NON-NLS-2$
		// A null descriptor gives false rather than throwing.
		assertFalse(q.isCompatibleWith((IDescriptor) null));
	}

	@Test
	public void idStringsMatchWhenOneOfThemIsAcceptedOrAboveATerm() {
		ICompatibilityQuery<IDescriptor> q = query("com.p.mcu.efr32.bg1"); //$NON-NLS-1$
		// A string of several ids matches as soon as any one of them is accepted; here the second
		// id lies below the term.
		assertTrue(q.isCompatibleWith("com.p.kit.a  com.p.mcu.efr32.bg1.part1")); //$NON-NLS-1$
		// a group id covers the terms below it
		assertTrue(q.isCompatibleWith("com.p.mcu.efr32")); //$NON-NLS-1$
		// com.p.mcu.efr32.bg is not above com.p.mcu.efr32.bg1, because the term does not go on
		// with '.' or ':' right after it.
		assertFalse(q.isCompatibleWith("com.p.mcu.efr32.bg")); //$NON-NLS-1$
		// A null string of ids gives false.
		assertFalse(q.isCompatibleWith((String) null));
	}

	@Test
	public void emptyGrammarIsANullQueryThatAcceptsNothing() {
		// A blank grammar, a null grammar and a property the descriptor never set all give the
		// same null query.
		for (ICompatibilityQuery<IDescriptor> q : Arrays.asList(query("  "), query(null), //$NON-NLS-1$
				Compatibility.<IDescriptor> fromProperty(desc("com.p.tool"), "partCompatibility"))) { //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(q.isNull());
			assertFalse(q.isCompatibleWith(desc("com.p.mcu"))); //$NON-NLS-1$
			// A null query matches no other query, not even ALL, in either direction.
			assertFalse(q.isCompatibleWith(query("ALL"))); //$NON-NLS-1$
			assertFalse(query("ALL").isCompatibleWith(q)); //$NON-NLS-1$
		}
	}

	@Test
	public void queriesMatchWhenOneAcceptsAnIdOfTheOther() {
		ICompatibilityQuery<IDescriptor> group = query("com.p.mcu.efr32"); //$NON-NLS-1$
		// The group term accepts the other query's first id, and one accepted id is enough.
		assertTrue(group.isCompatibleWith(query("com.p.mcu.efr32.bg1.part1 com.p.other"))); //$NON-NLS-1$
		// ALL accepts the group query's id.
		assertTrue(query("ALL").isCompatibleWith(group)); //$NON-NLS-1$
		// efr32 and efm32 are siblings, so neither id lies below the other.
		assertFalse(group.isCompatibleWith(query("com.p.mcu.efm32"))); //$NON-NLS-1$
		// patterns need a registry to list candidates
		assertFalse(group.isCompatibleWith(query("~com\\.p\\.mcu\\.efr32\\..*"))); //$NON-NLS-1$
	}

	@Test
	public void listPropertiesGiveTheTermsOfAllEntries() {
		PartDescriptor desc = new PartDescriptor();
		desc.setId("com.p.tool"); //$NON-NLS-1$
		// The property holds a list, and each entry is read as its own term.
		desc.setProperty("partCompatibility", Arrays.asList("com.p.mcu.efm32", "~.*efr32mg.*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ICompatibilityQuery<IDescriptor> q = Compatibility.fromProperty(desc, "partCompatibility"); //$NON-NLS-1$
		assertTrue(q.isCompatibleWith(desc("com.p.mcu.efm32.gg990"))); //$NON-NLS-1$
		// The pattern matches because the id contains efr32mg.
		assertTrue(q.isCompatibleWith(desc("com.p.mcu.efr32.efr32mg1p"))); //$NON-NLS-1$
		// efr32bg1p contains no efr32mg, and the id lies outside com.p.mcu.efm32.
		assertFalse(q.isCompatibleWith(desc("com.p.mcu.efr32.efr32bg1p"))); //$NON-NLS-1$
	}

}
